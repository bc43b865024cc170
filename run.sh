#!/bin/bash
# Starts the game in MicroEmulator on the 240x320 device with the JAD's properties, and the
# records-server stand-in (stubs/RecordsServer.java) as the emulator's HTTP proxy.
#   ./run.sh          opid CHT, as in Joymaster.jad
#   ./run.sh FET      another operator: the JAD with its opid line changed
# Uses $DISPLAY, or starts Xvfb :99 when there is none. PORT (default 18080) is the stand-in's port;
# JAVA_OPTS goes to the emulator's JVM (e.g. JAVA_OPTS="-Duser.home=$(mktemp -d)" for empty record stores).
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18080}
mvn -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.cp
sed "s/^opid: .*/opid: ${1:-CHT}/" Joymaster.jad > target/run.jad
if [ -z "$DISPLAY" ]; then
  Xvfb :99 -screen 0 800x600x24 -nolisten tcp & XVFB=$!
  export DISPLAY=:99
fi
java stubs/RecordsServer.java "$PORT" > target/records.log 2>&1 & STUB=$!
trap 'kill $STUB ${XVFB:-} 2>/dev/null' EXIT
java $JAVA_OPTS -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -cp "$(cat target/emulator.cp):target/Joymaster.jar:devices" org.microemu.app.Main \
  --device dev240/device.xml --quit unnamed.Joymaster --propertiesjad target/run.jad
