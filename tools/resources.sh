#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs that Maven copied to target/aars on the class path
# (their classes.jar unpacked into target/classes), makes the R classes and the resources apk with Debian's aapt,
# writes Robolectric's test_config.properties, and stages the Kotlin sources that compile.
# Argument 1: comma separated paths (under src/main/java) of Kotlin files left out of the build, or "none".
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "resources.sh: $FRAMEWORK missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools

res_args=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d $T/classes || [ $? -eq 11 ]; }
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "com.welmerex.gaea.client:com.welmerex.mobiark.mcm${packages[*]:+:${packages[*]}}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.apk --extra-packages "$extra"

# the app's permissions class is the first commit's own com/welmerex/mplus/Manifest.java: build that one copy
rm -f $T/generated-sources/r/com/welmerex/mplus/Manifest.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.welmerex.mplus
PROPS

rm -rf $T/kotlin-sources; mkdir -p $T/kotlin-sources
excluded=",${1:-none},"
(cd src/main/java && find . -name '*.kt' | sed 's#^\./##') | while read -r kt; do
  case "$excluded" in *",$kt,"*) continue ;; esac
  mkdir -p "$T/kotlin-sources/$(dirname "$kt")"; cp "src/main/java/$kt" "$T/kotlin-sources/$kt"
done
