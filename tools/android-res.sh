#!/usr/bin/env bash
# Does the Android part of the Maven build: puts the classes of every unpacked AAR on the class path,
# makes R for the app and every library package with aapt, and writes the resource package and
# the config that Robolectric loads.
set -euo pipefail
base=$1 target=$2
files=$target/aar-files aars=$target/aar gen=$target/generated-sources/r classes=$target/classes
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$classes" "$target/test-classes/com/android/tools"
# Unpack each AAR into a folder named by its group and artifact.
while IFS= read -r aar; do
  rel=${aar#$files/}
  artifact=$(basename "$(dirname "$(dirname "$rel")")")
  group=$(dirname "$(dirname "$(dirname "$rel")")" | tr / .)
  dir=$aars/$group-$artifact
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
done < <(find "$files" -name '*.aar')
res=() packages=(com.zhy.http.okhttp)
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$classes" || [ $? = 11 ]; fi
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done < <(find "$aars" -name AndroidManifest.xml | sort)
rm -f "$target/resources.ap_"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_" 2>&1 |
  grep -v 'warning: string .* has no default translation' || true
[ -f "$target/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.iflytek.enterprise
PROPS
