#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar (classes onto target/classes, res/ beside them), then lets Debian's aapt make R for
# the app, every AAR package and the packages the code names, plus target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1; framework=$2
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res"
res_args=(-S src/main/res); packages=(com.layer.atlas)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); out="$target/aar-res/$name"
  rm -rf "$out"; mkdir -p "$out"
  unzip -qo "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
  if [ -f "$out/classes.jar" ]; then unzip -qo "$out/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$framework" "${assets[@]}" -F "$target/resources.ap_"
