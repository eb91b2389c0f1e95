#!/bin/bash
# Compiles the Android resources and assets with Debian's aapt (R for the app, com.garnerel.coreapp
# and every AAR), unpacks the AARs' classes, and makes the host-name file and TLS key store with
# which the JVM reaches the server stand-in (stubs/server) on this machine.
set -e
target=$1; gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar-res"
res_args=(); packages="com.garnerel.coreapp"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes"; done
    # this aapt knows only the long form of an id item
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$target/resources.apk" --extra-packages "$packages"
echo "android_resource_apk=$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"

hosts="media.example aip.baidubce.com vop.baidu.com"
echo "127.0.0.1 $hosts" > "$target/hosts"
if [ ! -f "$target/stub.jks" ]; then
  san=$(echo $hosts | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=media.example -ext "SAN=$san" \
    -keystore "$target/stub-server.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$target/stub-server.jks" -storepass changeit -file "$target/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$target/stub.cer" -keystore "$target/stub.jks" -storepass changeit >/dev/null 2>&1
fi
