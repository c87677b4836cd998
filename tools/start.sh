#!/usr/bin/env bash
# Starts the program: first the stand-in server (stubs/server: school and chat server, MQTT
# broker, storage, SMS gateway) on this machine, then the app under Robolectric (AppHost), which
# is pointed at it by its settings. Screens go to target/screens/, the server's console (with the
# SMS codes it "sends") to target/stub-server.log.
# Usage: bash tools/start.sh [seconds the app runs, default 60]
set -euo pipefail
cd "$(dirname "$0")/.."
SECONDS_TO_RUN=${1:-60}
HTTP_PORT=${HTTP_PORT:-18080}
MQTT_PORT=${MQTT_PORT:-18830}
mkdir -p target
mvn -q -B -f stubs/server/pom.xml package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="stubs/server/target/stub-server-1.0.jar:$(cat stubs/server/target/cp.txt)"
java -cp "$CP" stubserver.Main --http-port "$HTTP_PORT" --mqtt-port "$MQTT_PORT" --seed stubs/server/seed.json \
  > target/stub-server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for i in $(seq 1 100); do
  grep -q "MQTT port" target/stub-server.log 2>/dev/null && break
  kill -0 $SERVER 2>/dev/null || { cat target/stub-server.log; exit 1; }
  sleep 0.2
done
cat target/stub-server.log
URL="http://127.0.0.1:$HTTP_PORT/"
mvn -q -B test -Dtest=AppHost -Dhost.seconds="$SECONDS_TO_RUN" \
  -Dapp.host.url="$URL" -Dapp.java.host.url="$URL" -Dapp.upgrade.host.url="$URL" \
  -Dqiniu.upload.url="${URL}upload"
