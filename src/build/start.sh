#!/usr/bin/env bash
# The app's start here: builds, starts the stand-in server on loopback with stubs/server's sample
# data, runs the launcher under Robolectric (screenshots in target/screens/), stops the server.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=${PORT:-18080}
mvn -q -B test-compile
fastjson=$(find ~/.m2/repository/com/alibaba/fastjson/1.2.83 -name 'fastjson-1.2.83.jar' | head -n1)
java -cp "target/classes:$fastjson" weicharity.server.StandInServer "$port" stubs/server/sample-data.json &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=AppLauncher -Dweicharity.server="http://127.0.0.1:$port/"
