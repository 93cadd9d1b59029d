#!/usr/bin/env bash
# Runs the association's server stand-in alone: bash scripts/server.sh [port, default 8080]
# [data dir for uploads and mail.txt, default stubs/server]. Java 17 and org.json from Maven Central.
set -euo pipefail
cd "$(dirname "$0")/.."
lib=target/server-lib
if [ ! -f "$lib/json-20260814.jar" ]; then
  mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
    -Dartifact=org.json:json:20260814 -DoutputDirectory="$lib"
fi
mkdir -p target/server-classes
javac -d target/server-classes -cp "$lib/json-20260814.jar" $(find stubs/server/java -name '*.java')
exec java -cp "target/server-classes:$lib/json-20260814.jar" stubserver.AssociationServer "$@"
