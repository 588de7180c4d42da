/*
 * Shows the user's position on a Baidu map and, on the first location fix, adds markers for other
 * users' waiting location records within 1 km. The LocationClient delivers a fix to
 * MyLocationListenner every second, and each fix moves the location dot. Only the first fix,
 * guarded by isFirstLoc, centres the map and calls getNear. getNear queries the Parse class
 * UserLocationRecord for rows with status 0 created within two hours either side of now, and skips
 * the current Facebook user's rows. Each remaining nearby row gets a marker whose extra bundle
 * carries a name and distance, shown in a toast when the marker is tapped. Map lifecycle calls are
 * forwarded from the activity's own lifecycle methods.
 */
package com.mt.umbrella;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.facebook.Profile;
import com.mt.ble.BLEService;
import com.mt.pubfun.PubFun;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

// Find Near People
public class FindNearyActivity extends BaseActivity implements View.OnClickListener {

	// MapView
	MapView mMapView;
	// BaiduMap
	BaiduMap mBaiduMap;

	// Location mode
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// Information of Current Postion
	BitmapDescriptor mCurrentMarker;
	// Menu Button
	private View findn_menu_btn;
	// Bluetooth Service
	private BLEService ble_Service;

	// Blutooth Connection
	private ServiceConnection connection = new ServiceConnection() {
		// When Bluetooth Connect is Interrupted, Call this function.
		public void onServiceDisconnected(ComponentName name) {
		}
		// When Bluetooth Service is Success, Call this function.
		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
			// Set only once binding completes; it stays null until then.
			ble_Service = binder.getService();
		}
	};

	// Location tool
	LocationClient mLocClient;
	
	// Listener of position Change
	public MyLocationListenner myListener = new MyLocationListenner();

	// Get Position Quality Option
	private final LocationClientOption.LocationMode tempMode = PubFun.tempMode;
	// Get Position Coordinate Option
	private final String tempcoor = "gcj02";

	// Construction function
	public FindNearyActivity() {
		// Same BaseActivity argument as ColorsActivity.
		super(1);
	}

	// Activity Creation
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_neary_activity);
		
		// Binding happens only on API 18 and later, matching the guard around unbindService in
		// onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent gattServiceIntent = new Intent(getApplicationContext(),
					BLEService.class);
			bindService(gattServiceIntent, connection,
					Context.BIND_AUTO_CREATE);
		}

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		findn_menu_btn = findViewById(R.id.findn_menu_btn);
		findn_menu_btn.setOnClickListener(this);
		// Must be enabled for setMyLocationData in the listener to draw the position.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
		// Position Configuration
		mLocClient = new LocationClient(this);
		// Get Location
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Get Position Quality Configuration
		option.setLocationMode(tempMode);
		// Get Position Coordinate Configuration
		option.setCoorType(tempcoor);
		// Define Get Location Intervel
		int span = 1000;
		// span is in milliseconds, so a fix arrives about once a second. Only the first fix
		// triggers a query.
		option.setScanSpan(span);
		mLocClient.setLocOption(option);
		// The listener is registered before start, so the first fix has somewhere to go.
		mLocClient.start();
		// Set Current location to Default
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// A null marker leaves the map's built-in location icon in place.
		mCurrentMarker = null;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		// Set Menu Touch effect
		getSlidingMenu().setTouchModeAbove(0);
		InitApplication.getInstance().addActivity(this);
		// Records this screen so the next navigation can finish it.
		PubFun.mActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Stops the location updates that would otherwise keep calling the listener after the map
		// is destroyed.
		mLocClient.stop();
		// The service was bound in onCreate on API 18 and later, connected or not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			unbindService(connection);
		}
	};

	
	public void onClick(View view) {
		if (view == findn_menu_btn) {
			// Menu
			showMenu();
		}
	}

	// Get NearBy People
	public void getNear(double lat, double lon) {
		// Builds a window around now. For example, at 14:00 the query keeps rows created after
		// 12:00 and before 16:00; both bounds are strict.
		Date tDate = new Date();
		Calendar dar = Calendar.getInstance();
		dar.setTime(tDate);
		dar.add(Calendar.HOUR_OF_DAY, -2);
		final Date bDate = dar.getTime();
		dar.setTime(tDate);
		dar.add(Calendar.HOUR_OF_DAY, 2);
		final Date eDate = dar.getTime();
		ParseQuery<ParseObject> tParseQuery = ParseQuery
				.getQuery("UserLocationRecord");
		// apply Waiting Status
		tParseQuery.whereEqualTo("status", 0);
		// apply Time
		tParseQuery.whereGreaterThan("createdAt", bDate);
		tParseQuery.whereLessThan("createdAt", eDate);
		// current location
		final ParseGeoPoint tParseGeoPoint = new ParseGeoPoint();
		// The current position, used as the reference point for each row's distance.
		tParseGeoPoint.setLatitude(lat);
		tParseGeoPoint.setLongitude(lon);
		// find
		tParseQuery.findInBackground(new FindCallback<ParseObject>() {
			
			// On a query error, nothing is drawn and the user sees a "no people near" toast.
			public void done(List<ParseObject> object, ParseException e) {
				if (e == null) {
					for (ParseObject tParseObject : object) {
						ParseGeoPoint tStartPoint = (ParseGeoPoint) tParseObject
								.get("startPoint");

						String userName = (String) tParseObject.get("userName");
						String userId = (String) tParseObject.get("userId");
						Profile profile = Profile.getCurrentProfile();
						// Rows whose userId matches the logged-in Facebook profile are the user's
						// own, so they get no marker.
						if(!userId.equals(profile.getId())){
							// Calculate distance between current point and result point
							double distance = tStartPoint
									.distanceInKilometersTo(tParseGeoPoint) * 1000;
							// distance is in metres.
							if (distance < 1000) {
								LatLng point = new LatLng(
										tStartPoint.getLatitude(),
										tStartPoint.getLongitude());
								BitmapDescriptor bitmap = BitmapDescriptorFactory
										.fromResource(R.drawable.icon_gcoding);
								Bundle mBundle = new Bundle();
								mBundle.putString("title", userName);
								mBundle.putString("subtitle", String.format(
										"%.2f", distance) + " m Away");
								// The bundle rides on the marker so the click listener can read
								// the name and distance back.
								MarkerOptions option = new MarkerOptions()
										.position(point).icon(bitmap)
										.extraInfo(mBundle);
								mBaiduMap.addOverlay(option);
							}
						}
						
					}
				} else {
					// error
					Toast.makeText(getApplicationContext(),
							"no people near", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	//Listener of Click Mark
	private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			// Reads back the bundle attached in getNear and shows the title and subtitle on two
			// lines.
			Bundle mBundle = marker.getExtraInfo();
			Toast.makeText(getApplicationContext(),
					mBundle.getString("title") + "\n"
							+ mBundle.getString("subtitle"),
					Toast.LENGTH_SHORT).show();
			// Returning true marks the click as handled.
			return true;
		}
	};

	// Location Change Listener
	public class MyLocationListenner implements BDLocationListener {

		// Listener Function
		public void onReceiveLocation(BDLocation location) {

			// Fixes that arrive with no location or before the map view exists are ignored.
			if (location == null || mMapView == null)
				return;
			// Get new Location
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// Position Sensor's direction
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Map show new Positon 
			mBaiduMap.setMyLocationData(locData);
			// isFirstLoc is never set back to true, so the map is centred and getNear runs once
			// per activity instance.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				getNear(location.getLatitude(), location.getLongitude());

			}
		}

		
	}

	// Is First Time Use This Function
	boolean isFirstLoc = true;
}
