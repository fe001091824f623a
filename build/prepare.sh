#!/usr/bin/env bash
# Copies src/main/java, less the parts not yet in the build ($1), to target/src; unpacks each AAR in
# target/aar (its classes into target/classes) and links the app's and the AARs' resources with aapt
# into R classes (target/generated-sources/r) and the resource table Robolectric reads.
set -euo pipefail
T=target
rm -rf "$T/src" && mkdir -p "$T/src" "$T/classes" "$T/generated-sources/r"
cp -r src/main/java/. "$T/src/"
for part in $1; do rm -rf "$T/src/$part"; done
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "../aar/$(basename "$d")/classes.jar")
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# com.mopub.mobileads: the MoPub stand-in (stubs/) has no resources of its own; its R holds the app's ids.
pkgs+=(com.mopub.mobileads)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_" --non-constant-id
