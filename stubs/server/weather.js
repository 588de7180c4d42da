// Stand-in for the weather service (api.openweathermap.org, plain HTTP on port 80):
// GET /data/2.5/forecast/daily?q=CITY or ?lat=..&lon=.. (the nearest city), optional units=metric
// (Celsius; otherwise kelvin) and cnt (days, at most 7). Forecasts come from weather.csv
// (a city id, then seven days of weather id/min/max in Celsius); an unknown city gives 404.
// A reply holds only what the app reads: the city's name and each day's temperatures and weather.
const fs = require('fs');
const http = require('http');
const path = require('path');
const { byName, nearest } = require('./cities');

const forecasts = new Map();
for (const line of fs.readFileSync(path.join(__dirname, 'weather.csv'), 'utf8').split('\n')) {
  if (!line.trim() || line.startsWith('#')) continue;
  const [id, ...days] = line.split(',');
  forecasts.set(Number(id), days.map((d) => d.split('/').map(Number)));
}

const MAIN = [[200, 232, 'Thunderstorm'], [300, 321, 'Drizzle'], [500, 531, 'Rain'], [600, 622, 'Snow'],
  [701, 781, 'Mist'], [800, 800, 'Clear'], [801, 804, 'Clouds']];

function describe(id) {
  const found = MAIN.find(([min, max]) => id >= min && id <= max);
  return found ? found[2] : 'Clear';
}

function forecast(city, metric, count) {
  const unit = (c) => Math.round((metric ? c : c + 273.15) * 100) / 100;
  const list = forecasts.get(city.id).slice(0, count).map(([id, min, max]) => {
    const day = (min + max) / 2 + (max - min) / 4;
    return {
      temp: { day: unit(day), min: unit(min), max: unit(max) },
      weather: [{ id, main: describe(id) }],
    };
  });
  return { city: { name: city.name }, list };
}

function handle(req, res) {
  const url = new URL(req.url, 'http://api.openweathermap.org');
  const send = (status, body) => {
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(body));
  };
  if (!url.pathname.startsWith('/data/2.5/forecast')) return send(404, { cod: '404', message: 'Not found' });
  const q = url.searchParams;
  let city;
  if (q.has('q')) city = byName(q.get('q'));
  else if (q.has('lat') && q.has('lon')) {
    const lat = Number(q.get('lat'));
    const lon = Number(q.get('lon'));
    if (isNaN(lat) || isNaN(lon)) return send(400, { cod: '400', message: 'wrong latitude or longitude' });
    city = nearest(lat, lon);
  } else return send(400, { cod: '400', message: 'Nothing to geocode' });
  if (!city || !forecasts.has(city.id)) return send(404, { cod: '404', message: 'city not found' });
  const count = Math.min(7, Math.max(1, Number(q.get('cnt')) || 7));
  return send(200, forecast(city, q.get('units') === 'metric', count));
}

const port = Number(process.env.WEATHER_PORT || 80);
http.createServer(handle).listen(port, '127.0.0.1', () => console.log(`weather on ${port}`));
