#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs listed in target/aars.txt,
# puts their classes in target/classes, and runs aapt over the app's and the AARs' resources,
# writing R.java for every package and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
mkdir -p target/aars target/classes target/generated-sources/r
res=(); pkgs=()
for aar in $(tr ':' '\n' < target/aars.txt); do
  [ -f "$aar" ] || continue
  v=$(basename "$(dirname "$aar")"); a=$(basename "$(dirname "$(dirname "$aar")")")
  g=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
  d=target/aars/$g-$a-$v
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit code 11: the jar holds nothing but META-INF
      if [ -f "$j" ]; then unzip -qo "$j" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  fi
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" -A src/main/assets -J target/generated-sources/r \
  --extra-packages "$extra" -F target/resources.ap_
