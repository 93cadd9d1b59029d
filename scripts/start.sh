#!/usr/bin/env bash
# Starts the app against the association's server stand-in: builds the project, starts the server
# (stubs/server) on a free port of 127.0.0.1, starts the app from SplashScreen under Robolectric,
# prints the screen it reaches with its texts, saves its picture to target/start-screen.png, and
# stops the server. Pass device=IMEI (e.g. device=356938035643809, a registered device) to start
# as another device, and store to point the update check (association.store.url) at the server's
# store page, which publishes a newer version: the start then ends on the "Update Available" dialog.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
mvn -q -B test-compile
bash scripts/server.sh 0 target/server-data > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 300); do
  url=$(sed -n 's/.*Association server stand-in: \([^ ]*\).*/\1/p' target/server.log)
  [ -n "$url" ] && break
  sleep 0.2
done
[ -n "$url" ] || { cat target/server.log; exit 1; }
device=990000000000001
store=()
for arg in "$@"; do
  case "$arg" in
    device=*) device=${arg#device=} ;;
    store) store=("-Dassociation.store.url=${url%/api}/store/apps/details?id=com.soltarex.angloindianassociation&hl=it") ;;
  esac
done
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "${store[@]}" \
  -Dassociation.host.url="$url" -Ddevice="$device" 2>&1 | grep -E "^(Server|Store|Screen reached|Texts on it|Picture):|BUILD|ERROR"
