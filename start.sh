#!/bin/sh
# Starts the stand-in server (stubs/) with the built plug-in, in the folder given (made if missing).
# Build first: mvn verify
set -e
[ -n "$1" ] || { echo "usage: sh start.sh <server folder>"; exit 2; }
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/plugins"
cp "$root/plugin/target/ItemableBountys.jar" "$1/plugins/"
cd "$1"
exec java -jar "$root/stubs/target/stand-in-server-1.0.0-server.jar"
