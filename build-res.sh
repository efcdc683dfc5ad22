#!/bin/bash
# Unpacks the support AARs (classes onto the class path, res for aapt), runs aapt once to make R
# and target/resources.ap_, and tells Robolectric where the resources are.
set -e
T="$PWD/target"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"
RES=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    fi
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coreui \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/baidu/multiaccount/Manifest.java"
mkdir -p "$T/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$T/classes/com/android/tools/test_config.properties"
