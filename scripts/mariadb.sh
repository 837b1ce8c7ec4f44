#!/usr/bin/env bash
# Starts a throwaway MariaDB on 127.0.0.1:3306 with the database and login that config.yml names by
# default (bansystem, root, changeme), installing MariaDB from Debian's packages when it is missing.
set -eu
ping() { mariadb-admin --host=127.0.0.1 --port=3306 --user=root --password=changeme ping >/dev/null 2>&1; }
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
export PATH=$PATH:/usr/sbin
ping && exit 0
dir=${MARIADB_DIR:-/tmp/bansystem-mariadb}
rm -rf "$dir" && mkdir -p "$dir"
mariadb-install-db --no-defaults --user=root --datadir="$dir/data" --auth-root-authentication-method=normal >"$dir/install.log" 2>&1
nohup mariadbd --no-defaults --user=root --datadir="$dir/data" --socket="$dir/socket" --pid-file="$dir/pid" \
	--bind-address=127.0.0.1 --port=3306 >"$dir/server.log" 2>&1 &
for _ in $(seq 60); do
	mariadb-admin --socket="$dir/socket" --user=root ping >/dev/null 2>&1 && break
	sleep 0.5
done
mariadb --socket="$dir/socket" --user=root -e "
	CREATE USER IF NOT EXISTS 'root'@'127.0.0.1';
	GRANT ALL ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
	ALTER USER 'root'@'127.0.0.1' IDENTIFIED BY 'changeme';
	ALTER USER 'root'@'localhost' IDENTIFIED BY 'changeme';
	CREATE DATABASE IF NOT EXISTS bansystem;"
ping
