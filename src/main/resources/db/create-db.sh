#!/bin/sh
# Legt eine leere Firebird-Datenbank aus schema.sql an: create-db.sh <ziel.fdb>
set -e
target=$(realpath -m "$1")
schema=$(dirname "$(realpath "$0")")/schema.sql
mkdir -p "$(dirname "$target")"
rm -f "$target"
printf "CREATE DATABASE '%s' USER 'SYSDBA' PASSWORD 'masterkey' PAGE_SIZE 16384 DEFAULT CHARACTER SET ISO8859_1;\nINPUT '%s';\nCOMMIT;\n" "$target" "$schema" | isql-fb -q -b
