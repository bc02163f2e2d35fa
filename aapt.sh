#!/usr/bin/env bash
# The Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
# Maven puts no AAR on a class path, so each AAR that maven-dependency-plugin copied to
# target/aars is unpacked beside it: its classes go into target/classes, its res/ goes to aapt, and its package
# gets an R class. Debian's aapt then makes R for the app and the resource package that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
target=target
classes=$target/classes
mkdir -p "$classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { unzip -qqo "$1" -d "$classes"; }

res_args=()
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ ! -f "$jar" ] || unpack "$jar"
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

rm -rf "$classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/naoentreaki.ap_"

# The checked-in Manifest.java already holds the permission that aapt writes one for.
rm -f "$target/generated-sources/r/com/dorrono/naoentreaki/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/naoentreaki.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorrono.naoentreaki
EOF
