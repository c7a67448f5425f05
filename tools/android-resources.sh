#!/bin/bash
# Does the Android build steps that Maven lacks, in generate-sources:
# unpacks the AAR libraries (classes into the class output, res for aapt), takes the sources
# that the app uses from the ViewPagerIndicator apklib, runs aapt once to make R for the app and
# every library package, and writes the config through which Robolectric finds the resources.
# Usage: android-resources.sh <project dir> <build dir>
set -e
BASE=$1
OUT=$2
LIBS=$OUT/android-libs
CLASSES=$OUT/classes
mkdir -p "$CLASSES" "$OUT/generated-sources/r" "$OUT/generated-sources/apklib" "$OUT/unpacked"

RES_ARGS=()
PACKAGES=()
for aar in "$LIBS"/*.aar; do
    dir=$OUT/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$CLASSES" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# ViewPagerIndicator: only the classes that the app uses (IcsLinearLayout does not build against support 28).
for apklib in "$LIBS"/*.apklib; do
    dir=$OUT/unpacked/$(basename "$apklib" .apklib)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$apklib" -d "$dir"
    src=$(dirname "$(find "$dir/src" -name CirclePageIndicator.java | head -1)")
    dest=$OUT/generated-sources/apklib/com/viewpagerindicator
    mkdir -p "$dest"
    cp "$src/CirclePageIndicator.java" "$src/PageIndicator.java" "$src/IconPagerAdapter.java" "$dest/"
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=(com.viewpagerindicator)
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
mkdir -p "$BASE/src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" \
    -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    -A "$BASE/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"

mkdir -p "$CLASSES/com/android/tools"
cat > "$CLASSES/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.talneno.me
EOF
