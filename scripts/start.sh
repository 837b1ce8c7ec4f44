#!/usr/bin/env bash
# Builds the plug-in and the stand-ins, starts MariaDB and runs the stand-in proxy in run/ with the
# plug-in in run/plugins; type commands at it (see stubs/src/main/java/stub/StandInProxy.java).
set -eu
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh
mvn -B -q -f stubs/pom.xml package
mvn -B -q package
mkdir -p run/plugins
cp target/BanSystem.jar run/plugins/
cd run
exec java -jar ../stubs/target/standin-proxy.jar ../stubs/accounts.txt
