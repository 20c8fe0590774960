#!/usr/bin/env bash
# Builds the app and starts it in Robolectric outside the tests (launch/AppMain.java).
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
CP=target/test-classes:target/classes:$(cat target/cp.txt)
mkdir -p target/launch
javac -nowarn -d target/launch -cp "$CP" launch/AppMain.java
ANDROID_DATA=$PWD/target/android-data java -Drobolectric.usePreinstrumentedJars=false -cp "target/launch:$CP" AppMain
