#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied the resolved AARs to target/aar/main and target/aar/test. It
#   1. unzips each AAR, then its classes.jar (and libs/*.jar) into target/classes (main AARs)
#      or target/test-classes (test-only AARs), where javac and surefire find them;
#   2. links src/main/res with every main AAR's res/ using Debian's aapt (v1) against API 29's
#      framework-res.apk, writing R.java for the app package and for every library package
#      that has resources (--extra-packages) to target/generated-sources/r, and the binary
#      resources plus manifest to target/resources.ap_, which Robolectric loads
#      (src/test/resources/com/android/tools/test_config.properties points at it).
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"

APP_PACKAGE_MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
STUB_RES=stubs/res       # resources of the library stand-ins in stubs/java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
STAMP=$T/android-prepare.stamp

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# The AARs copied for this build, by name and version. maven-dependency-plugin copies them
# afresh each build, since this script deletes target/aar when it ends.
aars=$(cd "$T/aar" && ls -1 main test 2>/dev/null || true)
# Up to date when the same AARs were linked last time and the app's res/, manifest and this
# script are older than that run (then R.java keeps its timestamp and javac need not rerun).
if [ -f "$STAMP" ] && [ -f "$T/resources.ap_" ] && [ "$(cat "$STAMP")" = "$aars" ] &&
   [ -z "$(find "$APP_RES" "$STUB_RES" "$APP_PACKAGE_MANIFEST" "$0" -newer "$STAMP" -print -quit)" ]; then
  rm -rf "$T/aar"
  echo "android-prepare: up to date"
  exit 0
fi
# The stamp takes the time this run starts, so that a file saved while it runs is linked next time.
touch "$T/android-prepare.start"
# Another set of AARs: drop the classes unpacked from the old set (javac recompiles the app).
if [ ! -f "$STAMP" ] || [ "$(cat "$STAMP")" != "$aars" ]; then
  rm -rf "$T/classes" "$T/test-classes"
fi

rm -f "$T"/rtxt.*
res_args=(-S "$APP_RES" -S "$STUB_RES")     # the first -S wins where two define the same resource
packages=()
for scope in main test; do
  [ "$scope" = main ] && classes=$T/classes || classes=$T/test-classes
  mkdir -p "$classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 predates three forms that newer AARs use: "@id/x" before the "@+id/x" that
      # defines it, <id name="x"/>, and a format on an android: attr in a declare-styleable.
      # Rewrite them to the older equivalents.
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
      packages+=("$pkg")
      if [ -f "$dir/R.txt" ]; then cat "$dir/R.txt" >> "$T/rtxt.$pkg"; fi
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$APP_PACKAGE_MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes every symbol into every library's R.java (2.3 MB each): keep in each only the
# symbols its AARs' R.txt list, so that javac has a tenth of the text to compile.
# The app's own R.java (no R.txt) keeps all its symbols; every R.java loses aapt's comments.
for rjava in $(find "$T/generated-sources/r" -name R.java); do
  pkg=$(sed -n '1s/^package \(.*\);/\1/p' "$rjava")
  python3 - "$T/rtxt.$pkg" "$rjava" <<'PY'
import os, re, sys
keep = ({tuple(l.split()[1:3]) for l in open(sys.argv[1]) if l.strip()}
        if os.path.exists(sys.argv[1]) else None)
text = re.sub(r'/\*.*?\*/', '', open(sys.argv[2]).read(), flags=re.S)
out, cls, skip = [], None, False
for line in text.splitlines(True):
    t = line.strip()
    if skip:
        skip = not t.endswith('};')
        continue
    if not t:
        continue
    m = re.match(r'public static final class (\w+) \{', t)
    if m:
        cls = m.group(1)
    m = re.match(r'public static final int(\[\])? (\w+)\s*=', t)
    if m and keep is not None and (cls, m.group(2)) not in keep:
        skip = bool(m.group(1)) and not t.endswith('};')
        continue
    out.append(line)
open(sys.argv[2], 'w').writelines(out)
PY
done
rm -f "$T"/rtxt.*
printf '%s' "$aars" > "$STAMP"
touch -r "$T/android-prepare.start" "$STAMP"
rm -rf "$T/aar"
echo "android-prepare: linked $(( ${#res_args[@]} / 2 )) res folders; R for the app and $(echo "$extra" | tr : '\n' | wc -l) library packages"
