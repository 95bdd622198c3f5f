#!/bin/bash
# Build step run by Maven before compiling: unpacks the aars that Maven copied to target/aar, puts
# their classes in target/classes, makes R and the resource package with Debian's aapt, tells
# Robolectric where they are, and makes the stand-in servers' TLS key (see stubs/).
set -e
cd "$(dirname "$0")"
res=() packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    [ ! -s "$dir/R.txt" ] || packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p target/generated-sources/r target/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.app.babyyuce
END
[ -f target/stub.p12 ] || keytool -genkeypair -keystore target/stub.p12 -storepass changeit \
    -alias stub -keyalg RSA -dname CN=stub -validity 3650 -ext "san=$(sed 's/^[^ ]* /dns:/' stubs/hosts | paste -sd,)"
