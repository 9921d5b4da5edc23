#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aar: their classes go to target/classes, their
# resources and packages to one aapt call that makes R and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aars
res=() packages=()
for aar in target/aar/*.aar; do
  dir=target/aars/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# The test scope's aars (Robolectric's androidx.test) bring classes only.
mkdir -p target/test-classes
for aar in target/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > target/aars/test.jar && unzip -qo target/aars/test.jar -d target/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
