#!/usr/bin/env bash
# Creates database mvs on the local PostgreSQL if absent and applies the module table's schema.
set -e
cd "$(dirname "$0")"
PSQL="psql -h 127.0.0.1 -U postgres -v ON_ERROR_STOP=1 -q"
$PSQL -tc "select 1 from pg_database where datname = 'mvs'" | grep -q 1 || $PSQL -c "create database mvs"
$PSQL -d mvs -f src/main/resources/db/module.sql
