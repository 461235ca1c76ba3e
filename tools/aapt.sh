#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AARs, links src/main/res, stubs/res and the unpacked AARs' res/
# with the phone manifest against Debian's framework-res.apk, writes R for the app and for each AAR
# package, unpacks the AARs' classes into target/classes, where both class paths find them, and writes the
# test_config.properties through which Robolectric finds the manifest and the resource apk.
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && res+=(-S "$base/stubs/res")
packages=""
for file in "$target"/aars/*.aar; do
  [ -d "${file%.aar}" ] || (mkdir "${file%.aar}" && cd "${file%.aar}" && jar xf "$file")
done
for aar in "$target"/aars/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$target/generated-sources/r" "$target/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "${packages#:}"

if [ ! -d "$target/classes/androidx" ]; then
  for jar in "$target"/aars/*/classes.jar "$target"/aars/*/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  rm -rf "$target/classes/META-INF"
fi

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=telrino.com.telrino
PROPS
