#!/usr/bin/env bash
# Installs (where missing) and starts a local MariaDB on 127.0.0.1:3306 with the database
# and user that the tests and the example use (nuke_test, nuke/nuke).
set -euo pipefail
if ! command -v mysqld >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin -uroot ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
    (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mysqladmin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS nuke_test;
CREATE USER IF NOT EXISTS 'nuke'@'localhost' IDENTIFIED BY 'nuke';
CREATE USER IF NOT EXISTS 'nuke'@'127.0.0.1' IDENTIFIED BY 'nuke';
GRANT ALL ON *.* TO 'nuke'@'localhost';
GRANT ALL ON *.* TO 'nuke'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
