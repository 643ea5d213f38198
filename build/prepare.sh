#!/usr/bin/env bash
# `bash build/prepare.sh libs`: fetches the AARs of build/libs.xml and unzips each into
#   target/aar/<group>.<artifact>/ (classes.jar, res/, AndroidManifest.xml, R.txt). Run it once
#   before Maven, which then finds each classes.jar where the pom names it.
# Called by the build in generate-sources: stages the sources that compile, then runs aapt.
#   $1 build directory (target), $2 the framework-res.apk that aapt links against,
#   $3 the list of files not yet compiled (build/not-yet.txt; -Dnot.yet=FILE sets another).
# 1. Copies src/main/java to <build>/staged-src, leaving out each file named in build/not-yet.txt,
#    and adds the stand-ins of stubs/android.
# 2. Rewrites the short <id name="x"/> form in the AARs' values (aapt1 knows only the long form).
# 3. aapt writes R.java for the app (com.walmart.caredroid) and for every AAR package that has
#    resources, and the resource APK that Robolectric reads, named in test_config.properties.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
if [ "${1:-}" = libs ]; then
  files=target/aar-files
  mvn -q -B -f build/libs.xml dependency:copy-dependencies -DoutputDirectory="$top/$files" -Dmdep.prependGroupId=true
  for f in "$files"/*.aar; do
    name=$(basename "$f" .aar | sed -E 's/-[0-9][^-]*$//')
    dir=target/aar/$name
    [ "$name" = androidx.test.monitor ] && dir=target/test-aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] || { echo "no classes.jar in $f"; exit 1; }
    # A library built against the old support library gets the AndroidX names, as Jetifier does.
    if [ "$(unzip -p "$dir/classes.jar" | grep -ac 'android/support/v7/')" != 0 ]; then python3 build/jetify.py "$dir/classes.jar"; fi
  done
  exit 0
fi
out=$1
fw=$2
notyet=${3:-build/not-yet.txt}

rm -rf "$out/staged-src"
mkdir -p "$out/staged-src"
grep -v '^\s*#' "$notyet" | sed 's/[[:space:]]*#.*$//' | grep -v '^\s*$' > "$out/not-yet.list" || true
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$out/all-sources.list"
sort "$out/not-yet.list" | comm -23 "$out/all-sources.list" - > "$out/staged.list"
(cd src/main/java && tar -cf - -T "$out/staged.list") | (cd "$out/staged-src" && tar -xf -)
# Stand-ins for libraries that no registry serves (stubs/android, see README) compile with the app.
if [ -d stubs/android ]; then cp -r stubs/android/. "$out/staged-src/"; fi

res_args=()
packages=()
for aar in "$out"/aar/*/; do
  [ -d "$aar/res" ] || continue
  if [ -f "$aar/res/values/values.xml" ]; then
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$aar/res/values/values.xml"
  fi
  res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  # A package whose R classes the tree holds with fixed numbers keeps those; aapt writes no other.
  if [ -n "$pkg" ] && [ -s "$aar/R.txt" ] && ! ls "src/main/java/${pkg//.//}"/R\$*.java >/dev/null 2>&1; then
    packages+=("$pkg")
  fi
done
# The app's own packages whose classes read their own R (com.evvinex.caredroid.auth.R, ...); the
# ids of auth and ktx are fixed by res/values/public.xml, so their R keeps the tree's numbers.
packages+=(com.evvinex.caredroid.auth com.evvinex.caredroid.ktx com.evvinex.caredroid.careapp)
extra=$(IFS=:; echo "${packages[*]}")

gen="$out/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$fw" -J "$gen" -F "$out/app.ap_" --extra-packages "$extra"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.walmart.caredroid
PROPS
