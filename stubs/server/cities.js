// Shared by the weather and places stand-ins: the app's own city list (src/main/assets/cities.csv:
// id, name, lat, lon, country) and lookups by name, by text and by nearest position.
const fs = require('fs');
const path = require('path');

const file = path.join(__dirname, '..', '..', 'src', 'main', 'assets', 'cities.csv');
const cities = fs.readFileSync(file, 'utf8').trim().split('\n').slice(1).map((line) => {
  const [id, name, lat, lon, country] = line.split(',');
  return { id: Number(id), name, lat: Number(lat), lon: Number(lon), country };
});

function byName(name) {
  const wanted = String(name || '').split(',')[0].trim().toLowerCase();
  return cities.find((c) => c.name.toLowerCase() === wanted);
}

function byId(id) {
  return cities.find((c) => c.id === Number(id));
}

function matching(text) {
  const wanted = String(text || '').trim().toLowerCase();
  return cities.filter((c) => c.name.toLowerCase().includes(wanted));
}

// great-circle distance in kilometres
function distance(lat1, lon1, lat2, lon2) {
  const rad = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * rad / 2) ** 2
    + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin((lon2 - lon1) * rad / 2) ** 2;
  return 6371 * 2 * Math.asin(Math.sqrt(a));
}

function nearest(lat, lon) {
  let best = null;
  let bestDistance = Infinity;
  for (const c of cities) {
    const d = distance(lat, lon, c.lat, c.lon);
    if (d < bestDistance) { best = c; bestDistance = d; }
  }
  return best;
}

module.exports = { cities, byName, byId, matching, nearest };
