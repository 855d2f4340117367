#!/usr/bin/env bash
# Stops the stand-ins started by stubs/up.sh, by their recorded process ids.
D=${STUBS_DIR:-/tmp/hamro-stubs}
for f in "$D/backend.pid" "$D/prosody/prosody.pid"; do
  [ -f "$f" ] || continue
  pid=$(cat "$f")
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid" 2>/dev/null
  fi
  rm -f "$f"
done
echo "stand-ins stopped"
