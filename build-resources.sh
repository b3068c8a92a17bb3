#!/usr/bin/env bash
# Puts the classes of the aar libraries on the class paths and makes R and the resource package with
# Debian's aapt, for Maven, which knows no aar (see pom.xml).
set -e
cd "$(dirname "$0")/target"
resources=()
packages=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in test-aars/*.aar; do
    if [ ! -e "aars/${aar#test-aars/}" ]; then
        unzip -qo "$aar" classes.jar -d "${aar%.aar}"
        unzip -qo "${aar%.aar}/classes.jar" -d test-classes
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${resources[@]}" \
    -A ../src/main/assets -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F resources.ap_
