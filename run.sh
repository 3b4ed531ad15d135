#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator's window: builds it, serves stubs/www on 127.0.0.1:18080
# (the stand-in for the stations, the online repository and the banner server) and stops that
# server when the window closes. Usage: ./run.sh [JAD] (default src/main/jad/TeltaTix.jad)
set -e
cd "$(dirname "$0")"
JAD="${1:-src/main/jad/TeltaTix.jad}"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/run.classpath -Dmdep.includeScope=test
python3 -m http.server --bind 127.0.0.1 18080 --directory stubs/www >target/www.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
# target/test-classes holds the media player stand-in (stubs/java), ahead of microemu-midp.
java -cp "target/test-classes:$(cat target/run.classpath)" org.microemu.app.Main \
	--appclasspath target/classes ru.TeltaTix.TeltaTixMidlet --propertiesjad "$JAD"
