#!/usr/bin/env bash
# Starts the game: builds it, starts the stand-in platform server (stubs/) on 127.0.0.1:8080 beside it,
# then runs unnamed.GameDoMidlet in MicroEmulator on a 240x320 screen, keeping the save in a file store.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeArtifactIds=microemulator -Dmdep.outputFile=target/emulator.cp
java -cp target/test-classes feedserver.FeedServer 8080 &
server=$!
trap 'kill $server' EXIT
java -Dfeed.server=http://127.0.0.1:8080/ -cp "$(cat target/emulator.cp):target/classes" \
    org.microemu.app.Main --resizableDevice 240 320 --rms file unnamed.GameDoMidlet
