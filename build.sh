#!/usr/bin/env bash
# Builds the app and runs its tests: ./build.sh [extra Maven arguments, e.g. -DskipTests]
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt >/dev/null
fi
npm ci --no-audit --no-fund >/dev/null
python3 tools/prepare.py
mvn -B test "$@"
