#!/usr/bin/env bash
# Puts each AAR's classes.jar into target/classes, then runs Debian's aapt over the app's res/ and the AARs' res/
# folders: it writes com.marqode.yogaplus.R and each library's R (target/generated-sources/r) and the resource
# package that Robolectric loads (target/app-res.apk).
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
out=target/aars
mkdir -p target/classes target/generated-sources/r
res_args=(-S src/main/res)
packages=()
for aar in "$out"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J target/generated-sources/r -F target/app-res.apk \
  ${extra:+--extra-packages "$extra"}
