#!/usr/bin/env bash
# The start: runs the app in its host (Robolectric) as a device would, against the replacement
# server in stubs/server (no machine here reaches OpenWeatherMap or Nominatim).
# Usage: bash stubs/start.sh [CITY NAME | LAT LON]      (default: the device at 51.5074 -0.1278)
set -euo pipefail
cd "$(dirname "$0")/.."

city="" lat=51.5074 lon=-0.1278
if [ $# -eq 2 ] && [[ $1 =~ ^-?[0-9.]+$ ]] && [[ $2 =~ ^-?[0-9.]+$ ]]; then
    lat=$1 lon=$2
elif [ $# -gt 0 ]; then
    city="$*"
fi

pass=changeit tls=target/stub-tls
mkdir -p target
bash stubs/server/keystore.sh "$tls" "$pass" >/dev/null
java stubs/server/ReplacementServer.java 0 stubs/server/places.tsv "$tls/server.p12" "$pass" 2>target/start-server.log &
server=$!
trap 'kill $server 2>/dev/null' EXIT
port=""
for _ in $(seq 1 100); do
    port=$(sed -n 's/.*listening on 127.0.0.1:\([0-9]*\).*/\1/p' target/start-server.log)
    [ -n "$port" ] && break
    kill -0 $server 2>/dev/null || { cat target/start-server.log; exit 1; }
    sleep 0.2
done
[ -n "$port" ] || { echo "the replacement server did not start" >&2; exit 1; }

mvn -B -q -Dstyle.color=never -Pstart test -Dstart.port="$port" -Dstart.truststore="$PWD/$tls/truststore.p12" \
    -Dstart.storepass="$pass" -Dstart.city="$city" -Dstart.lat="$lat" -Dstart.lon="$lon"
