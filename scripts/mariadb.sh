#!/usr/bin/env bash
# Installs MariaDB (Debian's package) if it is missing, starts it if it is not running and
# creates the report database and user if they are absent. Run as root; safe to run again.
# DB_NAME names the databases: by default the program's and the tests' (lantavio_report_test).
set -euo pipefail
DB_NAME=${DB_NAME:-lantavio_report lantavio_report_test}
DB_USER=report
DB_PASSWORD=report

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	service mariadb start
	for _ in $(seq 1 30); do
		mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
fi
sql="CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';"
for db in $DB_NAME; do
	sql="$sql
CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4;
GRANT ALL ON \`$db\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$db\`.* TO '$DB_USER'@'127.0.0.1';"
done
mariadb -uroot -e "$sql FLUSH PRIVILEGES;"
echo "MariaDB is running; database(s) $DB_NAME ready for user $DB_USER."
