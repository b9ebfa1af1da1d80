#!/usr/bin/env bash
# Installs (Debian packages, as root) and starts what the tests and the example need: the
# portmapper rpcbind, the X server Xvfb and the TANGO host (MariaDB, the TANGO database server
# DataBaseds on port 10000 and the test device server TangoTest, device sys/tg_test/1).
set -e
export DEBIAN_FRONTEND=noninteractive TANGO_HOST=localhost:10000
need=""
command -v rpcbind >/dev/null || need="$need rpcbind"
command -v xvfb-run >/dev/null || need="$need xvfb xauth"
command -v mariadbd >/dev/null || need="$need mariadb-server"
if [ -n "$need" ]; then
    apt-get update -q
    apt-get install -y -q $need
fi
pgrep -x rpcbind >/dev/null || rpcbind -w
pgrep -x mariadbd >/dev/null || service mariadb start
if [ ! -x /usr/lib/tango/TangoTest ]; then
    echo "tango-db tango-db/dbconfig-install boolean true" | debconf-set-selections
    [ -n "$need" ] || apt-get update -q
    apt-get install -y -q tango-db tango-test
fi
if ! tango_admin --ping-database 1 >/dev/null 2>&1; then
    HOME=/var/lib/tango setsid /usr/lib/tango/DataBaseds 2 -ORBendPoint giop:tcp::10000 \
        > /tmp/DataBaseds.log 2>&1 < /dev/null &
    tango_admin --ping-database 30
fi
if ! tango_admin --ping-device sys/tg_test/1 1 >/dev/null 2>&1; then
    setsid /usr/lib/tango/TangoTest test > /tmp/TangoTest.log 2>&1 < /dev/null &
    tango_admin --ping-device sys/tg_test/1 30
fi
