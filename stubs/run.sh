#!/usr/bin/env bash
# Runs a command with the stand-ins up, and stops them afterwards: bash stubs/run.sh mvn test
STUBS=$(cd "$(dirname "$0")" && pwd)
bash "$STUBS/up.sh" || exit 1
trap 'bash "$STUBS/down.sh"' EXIT
"$@"
