#!/bin/sh
# Replacement for OpenWeatherMap and Nominatim, used only on this machine: makes the TLS material
# for stubs/server/ReplacementServer.java, which ends TLS for nominatim.openstreetmap.org (and
# api.openweathermap.org) inside its CONNECT proxy.
#
# Usage: stubs/server/keystore.sh <dir> <storepass>     (e.g. target/stub-tls changeit)
# Makes, each only if missing:
#   <dir>/server.p12      PKCS12 key + self-signed cert, CN/SAN nominatim.openstreetmap.org, api.openweathermap.org
#   <dir>/server.pem      that certificate (PEM), e.g. for curl --cacert
#   <dir>/truststore.p12  PKCS12 truststore holding that certificate as a trusted entry
set -eu
[ $# -eq 2 ] || { echo "usage: $0 <dir> <storepass>" >&2; exit 2; }
DIR=$1 PASS=$2
KEYTOOL=${KEYTOOL:-keytool}
mkdir -p "$DIR"
if [ ! -f "$DIR/server.p12" ]; then
  rm -f "$DIR/server.pem" "$DIR/truststore.p12"   # stale if the key is new
  "$KEYTOOL" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 1095 \
    -dname "CN=nominatim.openstreetmap.org" \
    -ext "SAN=dns:nominatim.openstreetmap.org,dns:api.openweathermap.org" \
    -ext "EKU=serverAuth" \
    -storetype PKCS12 -keystore "$DIR/server.p12" -storepass "$PASS" -keypass "$PASS"
fi
if [ ! -f "$DIR/server.pem" ]; then
  "$KEYTOOL" -exportcert -rfc -alias stub -storetype PKCS12 -keystore "$DIR/server.p12" \
    -storepass "$PASS" -file "$DIR/server.pem"
fi
if [ ! -f "$DIR/truststore.p12" ]; then
  "$KEYTOOL" -importcert -noprompt -alias stub -file "$DIR/server.pem" \
    -storetype PKCS12 -keystore "$DIR/truststore.p12" -storepass "$PASS"
fi
echo "keystore:   $DIR/server.p12"
echo "certificate: $DIR/server.pem"
echo "truststore: $DIR/truststore.p12"
