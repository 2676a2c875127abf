#!/usr/bin/env bash
# Plays the game: ./example.sh "Login google" "Share title desc https://example.com" ...
# Each argument is one SDKManager call (method name, then its arguments); Init runs first. See GameExample.
cd "$(dirname "$0")"
calls=$(printf '%s\n' "$@")
exec mvn -q -B test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="$calls"
