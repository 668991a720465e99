#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes), then
# runs Debian's aapt: R.java for the app and every AAR package, and the resource package that
# Robolectric loads through com/android/tools/test_config.properties. Takes the build folder
# (default target).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-$PWD/target}
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$T/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        # aapt 1 does not know the <id name="x"/> tag of newer AARs.
        if [ -d "$dir/res" ]; then
            grep -rlZ '<id name=' "$dir/res" | xargs -0 -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
            # nor a format on an android: attribute inside a styleable.
            grep -rlZ '<attr format="[a-z|]*" name="android:' "$dir/res" | xargs -0 -r sed -i 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' || true
        fi
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    # The support library's resources repeat androidx's and clash: only its packages get an R
    # (gridlayout-v7 excepted: its styleables clash with nothing, and its GridLayout reads them).
    if [ -d "$dir/res" ] && { [[ "$pkg" != android.support* ]] || [[ "$pkg" == android.support.v7.gridlayout ]]; }; then
        res_args+=(-S "$dir/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.zalvario.games.longnards
PROPS
