#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources for aapt),
# runs Debian's aapt over the app's and the libraries' resources (R.java for each package and
# target/resources.ap_), and writes the file through which Robolectric finds them.
# OUT (default: target) lets build/check.sh run it into a folder of its own.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=${OUT:-$ROOT/target}
AARS=$ROOT/target/aars
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

PKGS=""
RES_ARGS=()
for aar in "$AARS"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$ROOT/target/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -d "$dir/res" ] && bash "$ROOT/build/fix-library-res.sh" "$dir/res"
    fi
    if [ -z "${OUT:-}" ]; then
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PKGS="$PKGS${PKGS:+:}$pkg"
    fi
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
done

# Every id named anywhere, so that aapt 1 accepts @id/x before its declaration.
IDS=$T/ids/values
mkdir -p "$IDS"
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$ROOT/src/main/res" "$ROOT"/target/aar/*/res 2>/dev/null \
        | sed -E 's/@\+?id\///' | sort -u | sed 's/.*/<item type="id" name="&"\/>/'
    echo '</resources>'
} > "$IDS/ids.xml"

ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" -S "$T/ids" \
    "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | { grep -v "nothing matches overlay" || true; } >&2

# core 1.9 declares android:lStar (API 31), which framework-res (API 29) lacks: it was dropped from
# the library's values before aapt; give its index back under the name that the library's code reads.
for r in $(grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/r"); do
    sed -i -E 's/^(\s*public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);)/\1\n        public static final int ColorStateListItem_android_lStar = \3;/' "$r"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lanmerix.cine
EOF
