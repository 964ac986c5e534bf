#!/usr/bin/env bash
# Start of ClienteDali on this machine, as root: installs and starts what the client needs here
# (Debian's CUPS, an X display with a tray host when there is no desktop), the STAND-IN Dali server
# of stubs/ with the JVM trusting its certificate, then runs the client as a user would.
set -e
cd "$(dirname "$0")/.."

. stubs/setup.sh

[ -f target/ClienteDali.jar ] || mvn -q -B package -DskipTests

# The stand-in server, unless one already answers
if ! (exec 3<>/dev/tcp/127.0.0.1/8443) 2>/dev/null; then
    java -cp target/test-classes:target/ClienteDali.jar standin.DaliStandIn > standin.log 2>&1 &
    sleep 3
fi

java -jar target/ClienteDali.jar "$@"
