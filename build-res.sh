#!/bin/bash
# Runs in target/ before javac: unpacks the AARs that copy-dependencies put in aar/, adds their
# classes.jar to classes/, and has Debian's aapt make app.R, each library's R and the resource apk
# that Robolectric reads through com/android/tools/test_config.properties.
set -e
base=$1
mkdir -p classes r test-classes/com/android/tools
res= pkgs=
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  [ -d "$d/res" ] || continue
  # aapt v1 reads no <id name="x"/> (savedstate, lifecycle-runtime)
  [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name=|<item type="id" name=|' "$d/res/values/values.xml"
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" $res \
  -J r -F resources.ap_ --custom-package app --extra-packages "${pkgs#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=app\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
