#!/usr/bin/env bash
# Builds the app and starts it in Robolectric outside the tests (launch/AppMain.java).
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
CP=target/test-classes:target/classes:$(cat target/cp.txt)
mkdir -p target/launch
javac -nowarn -d target/launch -cp "$CP" launch/AppMain.java
# the server stand-in's hosts file and trust store, made by the build (pom.xml, generate-sources step 6)
ANDROID_DATA=$PWD/target/android-data java -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=target/hosts -Djavax.net.ssl.trustStore=target/standin.p12 \
  -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12 \
  -cp "target/launch:$CP" AppMain
