#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, anew each build) and makes R, the resource apk and
# Robolectric's test_config.properties with Debian's aapt (aapt v1 needs two aapt2-era forms rewritten).
set -euo pipefail
: "${APP_PACKAGE:?}" "${BASEDIR:?}" "${AAR_FILES:?}" "${AAR_DIR:?}" "${CLASSES_DIR:?}" "${OUT_DIR:?}"

AAR_CLASSES="$AAR_DIR/classes"
mkdir -p "$AAR_CLASSES"
for aar in "$AAR_FILES"/*.aar; do
  d="$AAR_DIR/$(basename "$aar" .aar)"
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$AAR_CLASSES"; fi
  done
  touch "$d/.done"
done
rm -rf "$CLASSES_DIR" "$OUT_DIR/kotlin-classes"
mkdir -p "$CLASSES_DIR"
cp -a "$AAR_CLASSES/." "$CLASSES_DIR/"

FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
R_DIR="$OUT_DIR/generated-sources/r"
CFG_DIR="$OUT_DIR/robolectric-config/com/android/tools"
APK="$OUT_DIR/resources.ap_"

rm -rf "$R_DIR"; mkdir -p "$R_DIR" "$CFG_DIR"
res_args=(-S "$BASEDIR/src/main/res")
asset_args=()
if [ -d "$BASEDIR/src/main/assets" ]; then asset_args+=(-A "$BASEDIR/src/main/assets"); fi
pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  --custom-package "$APP_PACKAGE" ${extra:+--extra-packages "$extra"} \
  -J "$R_DIR" -F "$APK"

cat > "$CFG_DIR/test_config.properties" <<PROPS
android_resource_apk=$APK
PROPS
