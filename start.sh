#!/usr/bin/env bash
# Starts the app as a user would: the service stand-in (stubs/) in its own process, then
# SplashActivity in Robolectric, the host here. Usage: bash start.sh [phone number for a tel: start]
set -e
cd "$(dirname "$0")"
mvn -q test-compile
java -cp target/test-classes com.selvomex.stub.ServiceStub 2011 &
stub=$!
trap 'kill $stub' EXIT
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/2011) 2>/dev/null && break; sleep 0.2; done
mvn -q surefire:test -Dtest=AppStart -Dtel="${1:-}"
