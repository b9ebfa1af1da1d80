#!/usr/bin/env bash
# Installs (Debian packages, as root) and starts what the tests and the example need:
# the portmapper rpcbind and the X server Xvfb.
set -e
need=""
command -v rpcbind >/dev/null || need="$need rpcbind"
command -v xvfb-run >/dev/null || need="$need xvfb xauth"
if [ -n "$need" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q $need
fi
pgrep -x rpcbind >/dev/null || rpcbind -w
