#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is absent, starts it on this machine and
# creates the database and user that the start and the tests use (see README).
set -e
DB_NAME=${DB_NAME:-catgit}
DB_USER=${DB_USER:-catgit}
DB_PASSWORD=${DB_PASSWORD:-catgit}
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
  (mariadbd-safe --user=mysql >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
# the start uses $DB_NAME, the tests ${DB_NAME}_test
for db in "$DB_NAME" "${DB_NAME}_test"; do
  mariadb -e "CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
  GRANT ALL ON \`$db\`.* TO '$DB_USER'@'localhost';"
done
echo "MariaDB is up: databases $DB_NAME and ${DB_NAME}_test, user $DB_USER"
