#!/bin/bash
# Unpacks each AAR: its classes.jar into target/classes, its res/ into aapt; R for the app, for
# cn.cydavex.sdk and for each library package (androidx.recyclerview's R is in src/main/java).
set -e
T=$1; cd "$(dirname "$0")"
S=(); P=(cn.cydavex.sdk)
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar")
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" != androidx.recyclerview ] && P+=("$p")
  fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
P=($(printf '%s\n' "${P[@]}" | sort -u))
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" cn.cydavex.blackbirdinternational > "$T/test-classes/com/android/tools/test_config.properties"
