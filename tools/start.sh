#!/usr/bin/env bash
# Starts the app the way Android would: the server stand-in as a process on this machine, then, under
# Robolectric, the application and the launcher activity (or the activity named), printing the texts
# on screen and writing target/screen.png.
# Usage: tools/start.sh [ActivityName|full.class.Name] [key=value ...]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" stubserver.StubServer &
server=$!
trap 'kill $server' EXIT
activity=${1:-}
extras=$(IFS=,; echo "${*:2}")
mvn -B -q surefire:test -Dtest=Launcher -Dactivity="$activity" -Dextras="$extras" -DtrimStackTrace=false
