#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the app's AARs in target/aar/main and
# every AAR, test scope included, in target/aar/all.
# 1. Unzips each AAR; its classes.jar and libs/*.jar go into target/classes (test-only AARs into
#    target/test-classes), so javac and Robolectric see them.
# 2. Links src/main/res with every AAR's res/ through Debian's aapt into target/resources.ap_ and writes R,
#    with final ids, for the app and for each library package into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes" "$target/aar/unpacked" "$gen"
res_args=()
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/unpacked/$name
    if [ -f "$target/aar/main/$name.aar" ]; then out=$target/classes; else out=$target/test-classes; fi
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # exit 11: the jar has no META-INF to leave out
        unzip -qq -o "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]
    done
    if [ "$out" = "$target/classes" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
