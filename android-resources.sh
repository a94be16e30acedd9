#!/usr/bin/env bash
# Called by Maven (generate-sources): puts the classes of the AARs that Maven copied into
# target/aars (and target/test-aars) on the class path, links the app's and the AARs' resources
# with Debian's aapt into target/resources.ap_ with R classes for every package, and writes the
# test_config.properties that Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")"
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # unpack AAR_DIR CLASSES_DIR
  local aar dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then (cd "$2" && jar xf "$jar" && rm -rf META-INF); fi
    done
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

args=() packages=()
for dir in "$T"/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.beltafen.updatedcodedudemoney
PROPS
