#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the class path and runs Debian's aapt over
# src/main/res and the AARs' res. Output: target/generated-sources/r (R classes) and
# target/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
T=target
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for f in $T/aar/all/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/x/$n
  unzip -q -o "$f" -d "$d"
  if [ -e "$T/aar/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*'; done
  [ -e "$T/aar/main/$n.aar" ] || continue
  if [ -d "$d/res" ]; then
    # Old aapt rejects three forms that newer tools accept.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.recyclerview.R is the source tree's own, with fixed ids (res/values/public.xml).
  if [ -s "$d/R.txt" ] && [ "$p" != androidx.recyclerview ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 24 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
