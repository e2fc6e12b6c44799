# Shared by the bash stand-ins in stubs/bin: the folder of the stand-ins' state and the request log.
# XWC_STUB_STATE names the state folder (default outside the repo).
STATE=${XWC_STUB_STATE:-/var/tmp/xwc-stub}
STUB_BIN=$(cd "$(dirname "${BASH_SOURCE[0]}")/bin" && pwd)
mkdir -p "$STATE"
log_request() { echo "$(/bin/date -u '+%F %T') $(basename "$0") $*" >> "$STATE/requests.log"; }
# psql on the module database (the module daemon's own connection)
mvs_psql() { psql -h 127.0.0.1 -U postgres -d "${XWC_STUB_DB:-mvs}" -v ON_ERROR_STOP=1 -qAt "$@"; }
# the controller's LAN interfaces in the order the GUI counts them: 1 = MVS LAN, 2 = User's LAN
nic_names() { "$STUB_BIN/ls" -l /sys/class/net/ | awk -F'/' '/devices/ && !/virtual/ {print $NF}'; }
