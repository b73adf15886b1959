#!/usr/bin/env bash
# Unpacks the support libraries' AARs (Maven puts no AAR on a class path), adds their classes to
# target/classes and makes R for the app and for each library package with Debian's aapt. Work that
# is already done and up to date is skipped.
set -e
aars=target/aars
mkdir -p target/classes target/generated-sources/r
res=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -f "$dir.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
        done
        touch "$dir.done"
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
if [ -f target/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer target/resources.ap_)" ]; then
    exit 0
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.preference:android.support.v7.recyclerview \
    -S src/main/res "${res[@]}"
