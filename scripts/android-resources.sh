#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources for aapt)
# and runs aapt to make R.java for the app, the frame and each AAR, plus the
# resource APK and test_config.properties that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=()
packages=cn.tallatra.frame
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=cn.tallatra.qsjs
PROPS

# The app names fixed hosts (*.example). Tests and the start command map them to this
# machine (jdk.net.hosts.file, at LOCAL_IP, a loopback address) and trust the local
# replacement server's certificate.
hosts="app-server.example app.example images.example media-host.example media-server.example train-app.example video.example"
echo "${LOCAL_IP:-127.0.0.1} $hosts" > "$target/hosts"
if [ ! -f "$target/server.p12" ]; then
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=app-server.example" -ext "SAN=${san}ip:127.0.0.1" \
        -keystore "$target/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -alias server -keystore "$target/server.p12" -storepass changeit -file "$target/server.crt"
    keytool -importcert -noprompt -alias server -file "$target/server.crt" \
        -keystore "$target/truststore.p12" -storetype PKCS12 -storepass changeit
fi
