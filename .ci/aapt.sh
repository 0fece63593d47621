#!/bin/bash
# Desempaca las AAR (classes.jar a target/classes), hace R.java (com.calnedor y cada paquete
# de las AAR) y el paquete de recursos que lee Robolectric.
# Uso: aapt.sh <dir de las AAR> <target> <framework-res.apk>
set -e
aar=$(realpath "$1"); target=$(realpath "$2"); framework=$3; base=$(realpath "$(dirname "$0")/..")
res=(-S "$base/src/main/res"); paquetes=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for f in "$aar"/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && paquetes+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${paquetes[*]}")" -F "$target/rait.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/rait.ap_
android_custom_package=com.calnedor
PROP
