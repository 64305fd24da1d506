#!/usr/bin/env bash
# Does what the Android Gradle plugin would do before compiling, for Maven:
# - copies the main sources (src/main/java and stubs/) less build/excluded-sources.txt
#   into target/included-sources, the only source root that both compilers see;
# - unpacks the AAR libraries, putting their classes on the class path (target/classes,
#   and target/test-classes for the test-only ones);
# - runs aapt over the manifest, src/main/res and every library's res, making R for the
#   app and each library, and the resource package that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# 1. the sources that compile
rm -rf "$target/included-sources"
mkdir -p "$target/included-sources"
exclude=$(mktemp)
grep -v '^\s*#' "$base/build/excluded-sources.txt" | sed '/^\s*$/d' > "$exclude" || true
for root in src/main/java stubs; do
  [ -d "$base/$root" ] || continue
  (cd "$base/$root" && find . -name '*.java' -o -name '*.kt' | sed 's|^\./||' | grep -vxFf "$exclude" \
     | grep -vFf <(sed 's|$|/|' "$exclude") || true) \
    | tar -C "$base/$root" -cf - -T - | tar -C "$target/included-sources" -xpf -
done
rm -f "$exclude"

# 2. the libraries
mkdir -p "$target/classes" "$target/test-classes" "$target/aar"
res_args=()
packages=()
unpack() { # aar, class output
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 takes no <id name=".."/> in values
    if [ -d "$dir/res" ]; then
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g'
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  return 0
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# 3. R and the resource package
packages+=(com.dortedex.lib.ui com.dortedex.lib.multiview)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
# the assets; application packages (.eap) stay uncompressed: the code opens them with openFd
[ -d "$base/src/main/assets" ] && app_res+=(-A "$base/src/main/assets" -0 eap)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# 4. where Robolectric finds them
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dortedex.acc
PROPS
