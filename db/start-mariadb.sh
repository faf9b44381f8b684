#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it on 127.0.0.1 and creates
# the user of src/test/resources/database.properties. Run as root.
set -euo pipefail
settings="$(dirname "$0")/../src/test/resources/database.properties"
setting() { sed -n "s/^$1=//p" "$settings"; }
port=$(setting url | sed 's#.*:\([0-9]*\)/.*#\1#')

if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  mariadbd-safe --user=mysql --bind-address=127.0.0.1 --port="$port" >/dev/null 2>&1 &
  for _ in $(seq 60); do mariadb-admin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE USER IF NOT EXISTS '$(setting user)'@'127.0.0.1' IDENTIFIED BY '$(setting password)';
  GRANT ALL ON *.* TO '$(setting user)'@'127.0.0.1';"
