#!/bin/sh
# Legt eine Firebird-Datenbank aus einem SQL-Skript an: create-db.sh <ziel.fdb> [skript.sql, Standard schema.sql].
# Ohne Argumente: alle Datenbanken des Programms im Ordner data/ (SFW, BANKEN, GEONAME_DE, KFZ).
set -e
dir=$(dirname "$(realpath "$0")")
if [ $# -eq 0 ]; then
    "$0" data/SFW.FDB
    "$0" data/BANKEN.FDB "$dir/banken.sql"
    "$0" data/GEONAME_DE.FDB "$dir/geoname_de.sql"
    "$0" data/KFZ.FDB "$dir/kfz.sql"
    exit 0
fi
target=$(realpath -m "$1")
script=$(realpath "${2:-$dir/schema.sql}")
mkdir -p "$(dirname "$target")"
rm -f "$target"
printf "SET NAMES UTF8;\nCREATE DATABASE '%s' USER 'SYSDBA' PASSWORD 'masterkey' PAGE_SIZE 16384 DEFAULT CHARACTER SET ISO8859_1;\nINPUT '%s';\nCOMMIT;\n" "$target" "$script" | isql-fb -q -b
