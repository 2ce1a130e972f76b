#!/bin/bash
# Starts the app as a user would here: the stand-in for reddit's servers on 127.0.0.1:443 (root binds
# it), Robolectric starting the manifest's launcher activity, then its screen as text and as a PNG.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
echo "The screen as a picture: $PWD/target/screenshots/app_start.png"
