#!/usr/bin/env bash
# Starts the stand-ins for the app's servers: the backend (HTTPS :443, every host in stubs/hosts) and prosody (XMPP 5222/5223).
# Idempotent. State lives in STUBS_DIR (default /tmp/hamro-stubs); each fresh start begins with empty state.
set -euo pipefail
STUBS=$(cd "$(dirname "$0")" && pwd)
D=${STUBS_DIR:-/tmp/hamro-stubs}
PW=changeit
alive() { [ -f "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }
port() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if alive "$D/backend.pid" && alive "$D/prosody/prosody.pid" && port 443 && port 5222 && port 5223; then
  echo "stand-ins already up ($D)"; exit 0
fi
bash "$STUBS/down.sh" >/dev/null 2>&1 || true
command -v prosody >/dev/null || { echo "prosody is missing: apt-get install -y prosody" >&2; exit 1; }

B="$STUBS/backend"
if [ ! -f "$B/target/classes/hamro/stub/Backend.class" ] || [ ! -d "$B/target/lib" ] \
   || [ -n "$(find "$B/src" "$B/pom.xml" -newer "$B/target/classes/hamro/stub/Backend.class" -type f 2>/dev/null)" ]; then
  mvn -q -f "$B/pom.xml" package
fi

mkdir -p "$D"
cp "$STUBS/hosts" "$D/hosts"
if [ ! -f "$D/server.p12" ] || [ "$STUBS/hosts" -nt "$D/server.p12" ]; then
  rm -f "$D/server.p12" "$D/cert.pem" "$D/key.pem" "$D/truststore.jks"
  SAN=$(grep -v '^#' "$STUBS/hosts" | awk 'NF>=2 {printf "dns:%s,", $2}')ip:127.0.0.1
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=service-host.example" \
    -ext "SAN=$SAN" -keystore "$D/server.p12" -storetype PKCS12 -storepass $PW -keypass $PW >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore "$D/server.p12" -storepass $PW -file "$D/cert.pem" >/dev/null 2>&1
  openssl pkcs12 -in "$D/server.p12" -passin pass:$PW -nocerts -nodes 2>/dev/null | openssl pkey -out "$D/key.pem"
  keytool -importcert -noprompt -alias hamro-stubs -file "$D/cert.pem" -keystore "$D/truststore.jks" -storetype JKS -storepass $PW >/dev/null 2>&1
fi

rm -rf "$D/prosody" "$D/files"
mkdir -p "$D/prosody/data" "$D/files"
: > "$D/sms.txt"
sed "s#@D@#$D#g" "$STUBS/xmpp/prosody.cfg.lua.in" > "$D/prosody/prosody.cfg.lua"

setsid nohup prosody -F --config "$D/prosody/prosody.cfg.lua" > "$D/prosody/stdout.log" 2>&1 < /dev/null &
echo $! > "$D/prosody/prosody.pid"
STUBS_DIR="$D" setsid nohup java -Djavax.net.ssl.trustStore="$D/truststore.jks" -Djavax.net.ssl.trustStorePassword=$PW \
  -cp "$B/target/classes:$B/target/lib/*" hamro.stub.Backend > "$D/backend.log" 2>&1 < /dev/null &
echo $! > "$D/backend.pid"

for _ in $(seq 1 120); do
  if port 443 && port 5222 && port 5223; then
    echo "stand-ins up: backend pid $(cat "$D/backend.pid"), prosody pid $(cat "$D/prosody/prosody.pid"); SMS codes in $D/sms.txt"
    exit 0
  fi
  alive "$D/backend.pid" || { echo "backend failed, see $D/backend.log" >&2; tail -20 "$D/backend.log" >&2; exit 1; }
  alive "$D/prosody/prosody.pid" || { echo "prosody failed, see $D/prosody/" >&2; tail -20 "$D/prosody/stdout.log" >&2; exit 1; }
  sleep 0.5
done
echo "stand-ins did not open 443/5222/5223 in 60 s" >&2
exit 1
