#!/usr/bin/env bash
# Starts the console on a development machine: prepares database mvs, lays down the stand-in
# controller's data (stubs/setup.sh), then serves the program with `mvn jetty:run` on port 8080
# (JETTY_PORT), with stubs/bin first on PATH and the settings that name machine paths (the
# localtime link, the log zip folder) pointed into the stand-ins' state ($XWC_STUB_STATE).
set -e
cd "$(dirname "$0")"
export XWC_STUB_STATE=${XWC_STUB_STATE:-/var/tmp/xwc-stub}
export PATH="$PWD/stubs/bin:$PATH"
./setup-db.sh
stubs/setup.sh
exec mvn -B jetty:run -Djetty.port="${JETTY_PORT:-8080}" \
    -Dxwc.setting.timezone.path.localtime="$XWC_STUB_STATE/localtime" \
    -Dxwc.setting.logdownload.path.zip="$XWC_STUB_STATE/zip/"
