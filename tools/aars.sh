#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <target>/aar-files into <target>/aars/<name>, then:
#   classes   packs the classes of every AAR's classes.jar into <target>/classes (the libs modules);
#   resources makes R.java for the part and for every AAR with Debian's aapt, the resource apk
#             that Robolectric reads, and the test_config.properties that points Robolectric at it.
# Usage: aars.sh classes|resources <target dir> <module dir>
set -euo pipefail
mode=$1 target=$2 module=$3
framework=/usr/share/android-framework-res/framework-res.apk
for file in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$file" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$file")
done
case "$mode" in
classes)
    mkdir -p "$target/classes"
    for jar in "$target"/aars/*/classes.jar; do
        (cd "$target/classes" && jar xf "$jar")
    done
    rm -rf "$target/classes/META-INF"
    ;;
resources)
    res=() packages=()
    for aar in "$target"/aars/*/; do
        [ -d "$aar/res" ] && res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    done
    mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
    aapt package -f -m --auto-add-overlay -M "$module/src/main/AndroidManifest.xml" -S "$module/src/main/res" \
        "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
        -J "$target/generated-sources/r" -F "$target/resources.apk"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_custom_package=com.pelletro.refresh.core
android_merged_manifest=$module/src/main/AndroidManifest.xml
PROPS
    ;;
*)
    echo "aars.sh: unknown mode '$mode'" >&2
    exit 2
    ;;
esac
