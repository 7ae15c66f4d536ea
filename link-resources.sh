#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
# target/classes, their resources are linked with src/main/res by Debian's aapt into
# target/app.ap_ and R classes for the app, every AAR package and us.zoom.androidlib.
set -euo pipefail
target=$PWD/target
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() packages=us.zoom.androidlib
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$classes" ] && (cd "$target/classes" && jar xf "$classes")
    done
    (cd "$target/classes" && rm -rf META-INF)
    if [ -d "$dir/res" ]; then
        # aapt (v1) knows no <id name=".."/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/app.ap_"
