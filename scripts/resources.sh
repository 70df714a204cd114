#!/usr/bin/env bash
# Resource step of the build (run by exec-maven-plugin in generate-sources):
# unpacks each AAR's classes.jar into target/classes, patches the library resources that
# Debian's aapt (v1) can't read, makes every R and the resource apk with one aapt run, and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/merged-assets"
res_args=()
extra=(com.vallevel.standard.activity.sdk com.vallevel.standard.service.sdk com.tornevio.standard)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && unzip -q -o "../aar-unpacked/$name/classes.jar"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name 'values*.xml' -exec sed -i -E \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
# Support-library AARs (ACRA's): their classes only, as ACRA reads none of their resources; a class
# androidx core already holds (its androidx/ and android.support.v4 AIDL copies) stays androidx's.
for aar in "$T"/class-aars/*.aar; do
  (cd "$T/classes" && unzip -q -o -p "../../$aar" classes.jar > /tmp/$$.jar && unzip -q -n /tmp/$$.jar 'android/*' && rm -f /tmp/$$.jar)
done
# Test-only AARs (Robolectric's androidx.test monitor): their classes go on the test class path.
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  (cd "$T/test-classes" && unzip -q -o -p "../../$aar" classes.jar > /tmp/$$.jar && unzip -q -o /tmp/$$.jar && rm -f /tmp/$$.jar)
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets) && cp -r src/main/assets/. "$T/merged-assets/"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
top=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$T/resources.ap_
android_merged_assets=$top/$T/merged-assets
android_custom_package=com.vallevel.standard.activity
PROPS
# The service program runs under its own manifest and package (com.vallevel.standard.service): a
# second resource apk from the same resources (same ids) with its manifest, read by its test runner.
aapt package -f --auto-add-overlay \
  -M src/main/service/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -F "$T/service-resources.ap_"
mkdir -p "$T/test-classes/service"
cat > "$T/test-classes/service/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/service/AndroidManifest.xml
android_resource_apk=$top/$T/service-resources.ap_
android_merged_assets=$top/$T/merged-assets
PROPS
