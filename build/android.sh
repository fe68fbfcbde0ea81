#!/usr/bin/env bash
# Android part of the build, run by maven-antrun in generate-sources:
# unpacks each aar that Maven copied to target/aars, puts its classes.jar into target/classes,
# then makes R (target/generated-sources/r) and target/resources.ap_ with Debian's aapt
# from the app's resources and assets and each aar's resources.
set -e
cd "$(dirname "$0")/.."
framework=$1
res=() packages=(com.dortano)
mkdir -p target/classes target/generated-sources/r
for aar in target/aars/*.aar; do
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -oq "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -x 'META-INF/*' -d target/classes
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets ${extra:+--extra-packages "$extra"} -I "$framework" \
  -J target/generated-sources/r -F target/resources.ap_
