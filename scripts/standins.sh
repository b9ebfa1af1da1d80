#!/usr/bin/env bash
# Starts (start) or stops (stop) the stand-in servers of stubs/servers in the background,
# after the build (mvn install); start first stops those it started before. Their output goes to
# target/standins.log.
set -e
cd "$(dirname "$0")/.."
pidfile=target/standins.pid
case "$1" in
start)
    mkdir -p target
    bash "$0" stop
    mvn -B -q -pl stubs/servers dependency:build-classpath -Dmdep.outputFile="$PWD/target/standins.cp"
    : > target/standins.log
    for main in standin.EnsDoocsServer standin.EpicsIoc; do
        java -cp "stubs/servers/target/classes:$(cat target/standins.cp)" $main \
            >> target/standins.log 2>&1 &
        echo $! >> $pidfile
    done
    for i in $(seq 1 50); do
        [ "$(grep -c registered target/standins.log)" = 2 ] && exit 0
        sleep 0.2
    done
    cat target/standins.log
    exit 1
    ;;
stop)
    [ -f $pidfile ] && kill $(cat $pidfile) 2>/dev/null || true
    rm -f $pidfile
    ;;
esac
