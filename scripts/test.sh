#!/usr/bin/env bash
# Builds everything and runs all tests against the stand-ins and hosts (see README.md).
set -e
cd "$(dirname "$0")/.."
bash scripts/hosts.sh
mvn -B -q install -DskipTests
bash scripts/standins.sh start
trap 'bash scripts/standins.sh stop' EXIT
export ENSHOST=localhost TANGO_HOST=localhost:10000
xvfb-run -a mvn -B test
