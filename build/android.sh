#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class paths, their res into aapt),
# then makes R (package com.oomglive.zen and each library's) and the resources apk that
# Robolectric loads, with Debian's aapt.
set -euo pipefail
aars=$1 classes=$2 testClasses=$3 rdir=$4 apk=$5
res=() packages=()
mkdir -p "$classes" "$testClasses" "$rdir" "$(dirname "$apk")" target/tmp
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # androidx.test comes with Robolectric: the tests alone use it.
    case $(basename "$dir") in androidx.*) out=$testClasses ;; *) out=$classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's res come first: the first definition wins.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -A src/main/assets -J "$rdir" -F "$apk" 2>&1
