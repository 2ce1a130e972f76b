#!/bin/bash
# Starts the app as a user would here: the stand-in for reddit's servers on 127.0.0.1:443 (root binds
# it), Robolectric starting the manifest's launcher activity, then its screen as text and as a PNG.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/run-tests.sh -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
echo "The screen as a picture: $PWD/target/screenshots/app_start.png"
