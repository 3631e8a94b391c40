#!/usr/bin/env bash
# Starts the API stand-in and the app under Robolectric with the given packages installed:
#   ./start.sh PACKAGE...
set -euo pipefail
cd "$(dirname "$0")"
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java stubs/ApiServer.java "$port" &
trap 'kill $!' EXIT
./build.sh -q -DskipTests
mvn -q -B surefire:test -Dtest=Launch -Dapi.url="http://127.0.0.1:$port" -Dpackages="$*"
