#!/bin/bash
# Unpacks the AARs Maven copied, puts their classes on the class path and makes R and the resource package with aapt.
set -e
target="$1"; framework="$2"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-x"
res=(-S src/main/res); pkgs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  if [ ! -f "$dir.done" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out="$target/classes"; [[ $name == androidx.test* ]] && out="$target/test-classes"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $name != androidx.test* ]]; then
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$extra"
rm -f "$target/generated-sources/r/com/prilanor/android/app/fanxue/Manifest.java"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.prilanor.android.app.fanxue
PROPS
