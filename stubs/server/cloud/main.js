// The app's cloud code on the stand-in parse-server.
// findpeople(latitude, longitude, userDt): the shared routes (UserLocationRecord, status 1) that
// started within 1 km of the place and were made within two hours either side of userDt.
const TWO_HOURS = 2 * 60 * 60 * 1000;

Parse.Cloud.define('findpeople', async (request) => {
  const { latitude, longitude, userDt } = request.params;
  const at = new Date(userDt && userDt.iso ? userDt.iso : userDt);
  if (typeof latitude !== 'number' || typeof longitude !== 'number' || isNaN(at.getTime())) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'latitude, longitude and userDt are required');
  }
  const query = new Parse.Query('UserLocationRecord');
  query.equalTo('status', 1);
  query.withinKilometers('startPoint', new Parse.GeoPoint(latitude, longitude), 1, false);
  query.greaterThanOrEqualTo('createdAt', new Date(at.getTime() - TWO_HOURS));
  query.lessThanOrEqualTo('createdAt', new Date(at.getTime() + TWO_HOURS));
  query.limit(1000);
  return query.find({ useMasterKey: true });
});
