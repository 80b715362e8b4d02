#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support library's AARs, whose classes go to
# target/classes (Robolectric's androidx.test ones to target/test-classes), and compiles the app's
# resources with theirs through aapt into target/resources.ap_ and the R classes in target/r.
set -e
cd target
mkdir -p classes test-classes/com/android/tools r
res=()
pkgs=""
for aar in aars/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        aars/androidx.test*) out=test-classes ;;
        *) out=classes
           [ -d "$dir/res" ] && res+=(-S "$dir/res")
           pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
           pkgs="$pkgs${pkgs:+:}$pkg" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -J r -F resources.ap_ \
    --extra-packages "$pkgs"
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
