#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that the pom copied to target/aar,
# adds their classes to the class path (target/classes), and runs Debian's aapt over the app's
# res/, the stand-ins' res/ and every AAR's res/. aapt writes R.java for the app and for each
# library package, and the resource table that Robolectric reads (test_config.properties).
# The AARs that the tests alone need (target/aar-test) only add classes to target/test-classes.
# Usage: build-resources.sh [out dir, default target]
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
out=${1:-target}
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=(-S src/main/res -S stubs/res)
pkgs=(com.google.android.gms.location.places)
for aar in target/aar/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# Robolectric's own AARs (androidx.test) are needed by the tests alone.
for aar in target/aar-test/*.aar; do
    unzip -qo -j "$aar" classes.jar -d "$out/aar-test-$(basename "$aar" .aar)"
    unzip -qo "$out/aar-test-$(basename "$aar" .aar)/classes.jar" -d "$out/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_custom_package=pritanix.tech.eventsapp
PROPS
