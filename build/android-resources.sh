#!/usr/bin/env bash
# Maven runs this in generate-sources. Maven puts no AAR on a class path, so each AAR that
# copy-dependencies left in target/aar is unpacked: its classes go to target/classes (main) or
# target/aar/test-classes (test), its res/ to aapt, which makes R for the app and each library
# package and the resource package that Robolectric reads (through test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$aar/test-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=() packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$aar/test-classes
  while IFS= read -r file; do
    dir=$aar/exploded/$(basename "$file" .aar)-$(echo "$file" | md5sum | cut -c1-6)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$file" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done < <(find "$aar/$scope" -name '*.aar' 2>/dev/null | sort)
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.welralin.videopi
PROPS
