#!/usr/bin/env bash
# Does for the Maven build what Android's build tools would: unpacks the AndroidX AARs that Maven
# copied to target/aar-files, packages the app's and the libraries' resources with Debian's aapt
# (writing the libraries' R classes; the app's R is src/main/java/.../R.java), puts the libraries'
# classes where the compiler and the tests find them, writes Robolectric's test config, and makes the
# registration server stand-in's TLS certificate and the trust store that the app's side uses.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$base/target
aars=$target/aars
rm -rf "$aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

res=()
pkgs=()
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d=$aars/$name
  unzip -qo "$f" -d "$d"
  case $name in
    monitor|espresso-idling-resource) out=$target/test-classes ;;  # Robolectric's, for the tests only
    *) out=$target/classes ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ]; then
    # This aapt takes an id only as <item type="id" .../>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

first=${pkgs[0]}
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  --custom-package "$first" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$target/generated-sources/aapt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.lanbedex.voicechangeip
EOF

tls=$target/stub-tls
if [ ! -f "$tls/trust.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias regserver -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=reg.service.example -ext SAN=dns:reg.service.example,dns:www.paypal.com \
    -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias regserver -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.cer"
  keytool -importcert -noprompt -alias regserver -file "$tls/server.cer" \
    -keystore "$tls/trust.p12" -storetype PKCS12 -storepass changeit
fi
