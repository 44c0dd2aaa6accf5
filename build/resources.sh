#!/bin/bash
# Spacchetta gli AAR copiati in target/aars, mette le classi dei loro classes.jar in target/classes
# e con aapt genera R (app e librerie) e target/resources.ap_ per Robolectric.
set -e
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"; gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/test-config/com/android/tools" "$target/classes" "$target/test-classes"
res=(); pkgs=()
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
  # gli AAR di androidx.test vengono da Robolectric: solo per le prove
  case "$(basename "$dir")" in androidx.test.*) out="$target/test-classes";; *) out="$target/classes";; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$out" || [ $? = 11 ]
  fi
  [ "$out" = "$target/classes" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=it.fenbezo
PROPS
