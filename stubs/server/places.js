// Stand-in for the places service (maps.googleapis.com, HTTPS on port 443, with the certificate
// that start.sh makes): /maps/api/place/autocomplete/json?input=TEXT lists the cities of
// src/main/assets/cities.csv whose name holds the text (description and place_id), and
// /maps/api/place/details/json?placeid=ID gives result.geometry.location, or NOT_FOUND.
const fs = require('fs');
const https = require('https');
const path = require('path');
const { matching, byId } = require('./cities');

const run = process.env.STUB_RUN_DIR || path.join(__dirname, 'run');

function handle(req, res) {
  const url = new URL(req.url, 'https://maps.googleapis.com');
  const q = url.searchParams;
  const send = (body) => {
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(body));
  };
  if (url.pathname === '/maps/api/place/autocomplete/json') {
    const input = q.get('input');
    if (!input || !input.trim()) return send({ predictions: [], status: 'INVALID_REQUEST' });
    const predictions = matching(input).slice(0, 5).map((c) => ({
      description: `${c.name}, ${c.country}`,
      place_id: `city-${c.id}`,
    }));
    return send({ predictions, status: predictions.length ? 'OK' : 'ZERO_RESULTS' });
  }
  if (url.pathname === '/maps/api/place/details/json') {
    const match = /^city-(\d+)$/.exec(q.get('placeid') || '');
    const city = match && byId(match[1]);
    if (!city) return send({ status: 'NOT_FOUND' });
    return send({
      result: {
        place_id: `city-${city.id}`,
        name: city.name,
        formatted_address: `${city.name}, ${city.country}`,
        geometry: { location: { lat: city.lat, lng: city.lon } },
      },
      status: 'OK',
    });
  }
  res.writeHead(404);
  return res.end();
}

const port = Number(process.env.PLACES_PORT || 443);
const options = { key: fs.readFileSync(path.join(run, 'places.key')), cert: fs.readFileSync(path.join(run, 'places.crt')) };
https.createServer(options, handle).listen(port, '127.0.0.1', () => console.log(`places on ${port}`));
