#!/bin/bash
# Unpacks the AARs that Maven copied under target/, puts their classes on the class paths and
# makes R with Debian's aapt from the app's and the libraries' resources. $1: framework-res.apk.
set -e
cd "$(dirname "$0")/target"
res=()
packages=()
for aar in aar/*.aar test-aar/*.aar; do
    [ -f "$aar" ] || continue
    dir=aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    classes=classes
    case "$aar" in test-aar/*) classes=test-classes ;; esac
    mkdir -p "$classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ "$classes" = classes ] || continue
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p generated-sources/r
aapt package -f --auto-add-overlay -m -J generated-sources/r -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${res[@]}" -A ../src/main/assets -I "$1" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
