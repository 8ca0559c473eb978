#!/bin/bash
# Unpacks the AARs (classes into target/classes, res for aapt) and makes R with Debian's aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
RES_ARGS=()
# Libraries whose classes alone are used: their resources need a newer aapt (<macro>) or clash
# with androidx.core's.
CLASSES_ONLY="material-1.12.0"
# Libraries written against android.support: jetified first, as the Android build does.
JETIFY="arouter-api-1.5.2"
PACKAGES=$(grep -v '^#' build/r-packages.txt | tr '\n' ':' | sed 's/:$//')
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    src=$aar
    if [[ " $JETIFY " == *" $name "* ]]; then
      src=$T/aar-res/$name-jetified.aar
      java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$src"
    fi
    unzip -q -o "$src" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
    touch "$dir/.done"
  fi
  if [[ " $CLASSES_ONLY " == *" $name "* ]]; then continue; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
  fi
done
mkdir -p src/main/res
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  "${RES_ARGS[@]}" --auto-add-overlay --extra-packages "$PACKAGES" \
  -I $FRAMEWORK -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fensaren.calrilio
PROPS
