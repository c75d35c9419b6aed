#!/bin/bash
# Build step run by Maven at generate-sources: R from the resources (Debian's aapt against
# framework-res.apk), the native stand-ins from stubs/native, and androidx.test monitor's classes.
set -e
FRAMEWORK_RES="$1"
mkdir -p target/generated-sources/r target/native
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -A src/main/assets -I "$FRAMEWORK_RES" -F target/resources.ap_ --auto-add-overlay
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  out=target/native/lib$(basename "$c" .c).so
  [ "$out" -nt "$c" ] || gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$out" "$c"
done
[ -f target/monitor/classes.jar ] || unzip -oq target/monitor/monitor-1.8.0.aar classes.jar -d target/monitor
# Key and trust store for the stand-in server's HTTPS (localhost, 127.0.0.1, and the outside hosts
# target/hosts points at it), trusted by the test JVM. Made again when an older key lacks a name.
if ! grep -qa test-cdn.game-updates.example target/standin.cer 2>/dev/null || [ ! -f target/standin-trust.p12 ]; then
  rm -f target/standin.p12 target/standin.cer target/standin-trust.p12
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:graph.facebook.com,dns:test-cdn.game-updates.example,ip:127.0.0.1 -keystore target/standin.p12 -storetype PKCS12 \
    -storepass standin -keypass standin >/dev/null 2>&1
  keytool -exportcert -alias standin -keystore target/standin.p12 -storepass standin -file target/standin.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file target/standin.cer -keystore target/standin-trust.p12 \
    -storetype PKCS12 -storepass standin >/dev/null 2>&1
fi
# Host names the JVM resolves (-Djdk.net.hosts.file): loopback, and the outside servers the code names
# by a fixed host (Facebook's Graph API, the update origin), answered there by the stand-in server.
printf '127.0.0.1 localhost\n127.0.0.1 graph.facebook.com\n127.0.0.1 test-cdn.game-updates.example\n' > target/hosts
