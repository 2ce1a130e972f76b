#!/bin/bash
# One command from a clean tree: install the Debian packages if missing, then build + test.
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
# not -q: keep Surefire's closing "Tests run: N, Failures: ..." line visible (CI reads it)
exec mvn -B -ntp test "$@"
