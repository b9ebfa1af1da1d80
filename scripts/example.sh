#!/usr/bin/env bash
# Starts the example panel (example.PanelExample) with the hosts and stand-ins it needs.
# Without a display it runs under Xvfb. Stop it by closing the window (or Ctrl-C).
set -e
cd "$(dirname "$0")/.."
bash scripts/hosts.sh
mvn -B -q install -DskipTests
bash scripts/standins.sh start
trap 'bash scripts/standins.sh stop' EXIT
mvn -B -q -pl CyvoTec dependency:build-classpath -Dmdep.outputFile="$PWD/target/example.cp"
export ENSHOST=localhost TANGO_HOST=localhost:10000
run="java -cp CyvoTec/target/classes:$(cat target/example.cp) example.PanelExample"
if [ -n "$DISPLAY" ]; then $run; else xvfb-run -a $run; fi
