#!/usr/bin/env bash
# Starts the local MariaDB server if it is down, creates the database and user that
# application.yml names, and loads the schema (drops and recreates the tables).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! mysqladmin ping >/dev/null 2>&1; then
  (service mariadb start || service mysql start) >/dev/null 2>&1 || true
  for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS melrorel DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'melrorel'@'localhost' IDENTIFIED BY 'melrorel';
CREATE USER IF NOT EXISTS 'melrorel'@'127.0.0.1' IDENTIFIED BY 'melrorel';
GRANT ALL ON melrorel.* TO 'melrorel'@'localhost';
GRANT ALL ON melrorel.* TO 'melrorel'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
mysql -uroot melrorel < src/main/resources/db/schema.sql
echo "MariaDB ready: database melrorel, schema loaded"
