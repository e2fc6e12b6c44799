#!/usr/bin/env bash
# Lays down the stand-in controller's data on a development machine (run by the README's start
# step): the module rows of one SCS and its units, the connected modules, the network, host name,
# SNMP and clock state, the logs, the version files, the boot versions, the workstation data file
# and the pg_dump backup folder. Each run starts them anew.
set -e
. "$(dirname "$0")/lib.sh"
export PATH="$STUB_BIN:$PATH"
GROUP=${XWC_STUB_GROUP:-3}
SCS_MAC=$(tr 'A-Z' 'a-z' < "/sys/class/net/$(nic_names | head -n 1)/address")

# the stand-ins' state
rm -rf "$STATE"/{network.json,snmp.json,clock_offset,hostname,logs,zip,connected,localtime}
mkdir -p "$STATE/logs"
echo scs > "$STATE/hostname"
ln -s /usr/share/zoneinfo/Asia/Tokyo "$STATE/localtime"
network_set2 -0 "192.168.10.$GROUP/24,auto"
for name in messages xpp.log xwc.log; do
    seq -f "$name line %g" 1 200 > "$STATE/logs/$name"
done

# the module table: SCS, unit 1 (menu, SIU, panels on lines 0, 1, 2 and a second one on 2),
# unit 2 (menu, panels on lines 0 and 1), two free panels and one panel that is not connected
mvs_psql -v scs="$SCS_MAC" -v g="$GROUP" <<'SQL'
delete from module;
insert into module (macaddress, groupid, unitid, lineid, deviceid, function, runlevel, scsmac, scsip4,
                    timestamp, comment)
select mac, grp, unit, line, device, 0, 0, :'scs', '192.168.10.' || :g, now() at time zone 'utc', ''
from (values (:'scs', :g, 0, 1, 0),
             ('00:00:5e:00:53:11', :g, 1, 0, 1), ('00:00:5e:00:53:1d', :g, 1, 0, 13),
             ('00:00:5e:00:53:20', :g, 1, 0, 14), ('00:00:5e:00:53:21', :g, 1, 1, 14),
             ('00:00:5e:00:53:22', :g, 1, 2, 14), ('00:00:5e:00:53:23', :g, 1, 2, 14),
             ('00:00:5e:00:53:12', :g, 2, 0, 1),
             ('00:00:5e:00:53:30', :g, 2, 0, 14), ('00:00:5e:00:53:31', :g, 2, 1, 14),
             ('00:00:5e:00:53:40', 0, 0, 0, 14), ('00:00:5e:00:53:41', 0, 0, 0, 14),
             ('00:00:5e:00:53:50', :g, 2, 3, 14)) as m(mac, grp, unit, line, device);
update module set timestamp = timestamp - interval '1 day' where macaddress = '00:00:5e:00:53:50';
SQL
mvs_psql -c "select macaddress from module where macaddress <> '00:00:5e:00:53:50'" > "$STATE/connected"

# version files of the SCS and of the modules above
gg=$(printf %02x "$GROUP")
rm -rf /var/tmp/version1 /var/tmp/version2
mkdir -p /var/tmp/version1/data /var/tmp/version2
printf '%s\n' "SCS Application: Version 3.2.1 (2026/10/01 09:00:00)" "Kernel: Version 5.10.0" \
    "Version 1.0.4 (2026/09/15)" > /var/tmp/version2/SCS
for link in GUI${gg}0101 SIU${gg}0101 PNL${gg}0101 PNL${gg}0102 PNL${gg}0103 GUI${gg}0201 PNL${gg}0201 PNL${gg}0202; do
    printf '%s\n' "${link:0:3} Firmware: Version 1.$((16#${link: -2})).0 (2026/08/01 12:00:00)" \
        "Boot: Version 0.9.2" > "/var/tmp/version1/data/$link"
    ln -s "data/$link" "/var/tmp/version1/$link"
done

# boot versions of the panels and menus
for kind in panel menu; do
    rm -rf "/tftpboot/$kind"
    mkdir -p "/tftpboot/$kind/1.0.0" "/tftpboot/$kind/1.1.0"
    ln -s 1.1.0 "/tftpboot/$kind/current"
done

# the workstation data file
"$(dirname "$0")/station_data" "CPU=45" "Board=38" "Inlet=25" "Outlet=31" "SSD=40" "Power Supply=36" \
    "Fan 1=2100/2200" "Fan 2=2150/2250" "Fan 3=2000/2100" "Fan 4=2050/2150" "Fan 5=1900/2000" \
    "Power Unit 1=OK/3000" "Power Unit 2=OK/3100" 120 240 51200 40960 3 480000 320000 12345

# the folder that pg_dump writes the module table's backup to
mkdir -p /sony/pgsql/data
chown postgres /sony/pgsql/data
