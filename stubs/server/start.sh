#!/usr/bin/env bash
# Brings up the stand-in servers on this machine and waits until each answers; safe to run again
# (whatever already answers is left running):
#   PostgreSQL + PostGIS (Debian packages) on 127.0.0.1:54329, the database of parse-server;
#   parse-server (parse.js) on 127.0.0.1:1337 - the Parse backend;
#   the weather service (weather.js) on 127.0.0.1:80 - api.openweathermap.org;
#   the places service (places.js) on 127.0.0.1:443 with a certificate made here - maps.googleapis.com.
# It also writes run/hosts (both hosts and localhost at 127.0.0.1) and run/truststore.jks for the
# JVM: -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore (pom.xml's surefire argLine).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
pgport=54329
# the database lives where the postgres user can reach it, whatever folder holds this checkout
pgroot=${TMPDIR:-/tmp}/umbrella-postgres-$(printf %s "$here" | md5sum | cut -c1-8)
mkdir -p "$run/mail" "$pgroot"
cd "$here"

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund --loglevel=error

as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

# PostgreSQL with PostGIS
[ "$(id -u)" = 0 ] && chown postgres "$pgroot"
if [ ! -f "$pgroot/data/PG_VERSION" ]; then
  as_postgres "$pgbin/initdb" -D "$pgroot/data" -U postgres -A trust >/dev/null
fi
if ! "$pgbin/pg_isready" -q -U postgres -h 127.0.0.1 -p $pgport; then
  as_postgres "$pgbin/pg_ctl" -D "$pgroot/data" -l "$pgroot/postgres.log" -w \
    -o "-p $pgport -k $pgroot -c listen_addresses=127.0.0.1" start >/dev/null
fi
psql=(psql -h 127.0.0.1 -p $pgport -U postgres -qtA)
[ "$("${psql[@]}" -c "select 1 from pg_database where datname='umbrella'")" = 1 ] || "${psql[@]}" -c "create database umbrella"
"${psql[@]}" -d umbrella -c "create extension if not exists postgis" >/dev/null 2>&1

# certificate of the places service, the JVM's trust store and hosts file
if [ ! -f "$run/truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=maps.googleapis.com" \
    -addext "subjectAltName=DNS:maps.googleapis.com" -keyout "$run/places.key" -out "$run/places.crt" 2>/dev/null
  keytool -importcert -noprompt -alias places -file "$run/places.crt" -keystore "$run/truststore.jks" \
    -storepass changeit >/dev/null 2>&1
fi
printf '127.0.0.1 localhost api.openweathermap.org maps.googleapis.com\n::1 localhost\n' > "$run/hosts"

answers() { curl -s -o /dev/null --max-time 2 --cacert "$run/places.crt" --resolve "$1" "$2"; }
start() { # name, address for curl --resolve, url
  if ! answers "$2" "$3"; then
    PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$pgport/umbrella" STUB_RUN_DIR="$run" PARSE_SERVER_LOGS_FOLDER="$run/logs" \
      nohup node "$here/$1.js" >>"$run/$1.log" 2>&1 &
  fi
}
start parse localhost:1337:127.0.0.1 http://localhost:1337/parse/health
start weather api.openweathermap.org:80:127.0.0.1 "http://api.openweathermap.org/data/2.5/forecast/daily?q=London"
start places maps.googleapis.com:443:127.0.0.1 "https://maps.googleapis.com/maps/api/place/details/json?placeid=x"

for check in "localhost:1337:127.0.0.1 http://localhost:1337/parse/health" \
    "api.openweathermap.org:80:127.0.0.1 http://api.openweathermap.org/data/2.5/forecast/daily?q=London" \
    "maps.googleapis.com:443:127.0.0.1 https://maps.googleapis.com/maps/api/place/details/json?placeid=x"; do
  set -- $check
  for i in $(seq 1 60); do
    curl -sf -o /dev/null --max-time 2 --cacert "$run/places.crt" --resolve "$1" "$2" && break
    [ "$i" = 60 ] && { echo "stand-in server did not answer: $2 (logs in $run)"; exit 1; }
    sleep 1
  done
done
echo "stand-in servers are up (logs in $run)"
