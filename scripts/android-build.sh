#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase process-sources): unpacks the AARs that
# maven-dependency-plugin copied, links the resources with Debian's aapt (R classes and the
# resources apk), writes Robolectric's test config and compiles the Kotlin sources.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"

RES_ARGS=()
PACKAGES=com.selvinex.aplication.template
unpack() { # $1: aar, $2: classes dir
  local dir=$T/aar/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
  done
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects three forms in these AARs' values: rewrite them.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' \
      -e 's|\(<attr name="android:[A-Za-z]*"\) format="[^"]*"|\1|g' \
      -e 's|<attr format="[^"]*" \(name="android:\)|<attr \1|g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
  PACKAGES+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
}
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -I "$FRAMEWORK" --extra-packages "$PACKAGES" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=lgbt.love.pics
PROPS

rm -rf "$T/kotlin-classes"
java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore -jvm-target 1.8 -d "$T/kotlin-classes" \
  -classpath "$(cat "$T/classpath.txt"):$T/classes" \
  -Xplugin="$(ls "$T"/kotlinc/kotlin-android-extensions-*.jar)" \
  -P "plugin:org.jetbrains.kotlin.android:package=lgbt.love.pics,plugin:org.jetbrains.kotlin.android:variant=main;$ROOT/src/main/res" \
  src/main/java stubs "$T/generated-sources/r"
cp -r "$T/kotlin-classes/." "$T/classes/"
