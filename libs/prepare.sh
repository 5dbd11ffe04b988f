#!/usr/bin/env bash
# Unpacks the copied libraries and packages the resources; run by libs/pom.xml.
#   lib-classes/       every class of the app's libraries (classes.jar and libs/*.jar of each AAR, plain jars)
#   test-lib-classes/  the same for the test libraries
#   resources.ap_      the app's and the libraries' resources, packaged by aapt (read by Robolectric)
#   generated-sources/r  an R class for every library package (the app's own R.java is committed)
set -euo pipefail
target=$(cd "$1" && pwd)
app=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
font=/usr/share/fonts/truetype/lxgw-wenkai/LXGWWenKai-Regular.ttf

rm -rf "$target/lib-classes" "$target/test-lib-classes" "$target/res" "$target/generated-sources/r" "$target/work"
mkdir -p "$target/work" "$target/res" "$target/generated-sources/r"

# Extracts one jar into a class folder. Service files are appended, not overwritten, since several
# libraries register the same service.
extract_jar() {
  local jar=$1 out=$2 tmp="$target/work/jar"
  rm -rf "$tmp" && mkdir -p "$tmp" "$out"
  unzip -qo "$jar" -d "$tmp"
  rm -f "$tmp/module-info.class" "$tmp"/META-INF/versions/*/module-info.class "$tmp"/META-INF/*.{MF,SF,RSA,DSA}
  if [ -d "$tmp/META-INF/services" ]; then
    mkdir -p "$out/META-INF/services"
    for service in "$tmp"/META-INF/services/*; do
      cat "$service" >> "$out/META-INF/services/$(basename "$service")"
      echo >> "$out/META-INF/services/$(basename "$service")"
    done
    rm -rf "$tmp/META-INF/services"
  fi
  cp -r "$tmp/." "$out/"
}

packages=()
unpack() {
  local deps=$1 out=$2 with_res=$3
  for lib in "$deps"/*; do
    local name
    name=$(basename "$lib")
    case "$lib" in
      *.jar) extract_jar "$lib" "$out" ;;
      *.aar)
        local aar="$target/work/aar/$name"
        mkdir -p "$aar"
        unzip -qo "$lib" -d "$aar"
        [ -f "$aar/classes.jar" ] && extract_jar "$aar/classes.jar" "$out"
        for inner in "$aar"/libs/*.jar; do [ -f "$inner" ] && extract_jar "$inner" "$out"; done
        if [ "$with_res" = yes ] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
          cp -r "$aar/res" "$target/res/$name"
          packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
        fi ;;
    esac
  done
}
unpack "$target/deps/main" "$target/lib-classes" yes
unpack "$target/deps/test" "$target/test-lib-classes" no

# Debian's aapt (v1) reads neither aapt2's short id form nor attributes newer than its framework.
find "$target/res" -path '*/values*/*.xml' -print0 | xargs -0 sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e '/<attr name="android:lStar"\s*\/>/d'

# The font is the regular face of Debian's fonts-lxgw-wenkai, copied under the name the app uses.
mkdir -p "$target/font-res/font"
cp "$font" "$target/font-res/font/lxgw_wenkai_regular.ttf"

args=(package -f -m --auto-add-overlay
  -M "$app/src/main/AndroidManifest.xml" -I "$framework"
  -S "$app/src/main/res" -S "$target/font-res")
for dir in "$target"/res/*; do args+=(-S "$dir"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt "${args[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's R class is committed with the same ids (res/values/public.xml pins them).
rm -f "$target/generated-sources/r/com/tortelio/limiworld/R.java"
