#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (app) and target/aar-test
# (tests only), puts their classes on the class paths, and compiles the app's and the AARs'
# resources with Debian's aapt into target/resources.ap_ and the R classes.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=""
PKGS=""
unpack() {
    dir=$1; classes=$2
    for aar in $dir/*.aar; do
        [ -e "$aar" ] || continue
        out=${aar%.aar}
        rm -rf "$out"; mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        [ -f "$out/classes.jar" ] && { unzip -q -o "$out/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
        for jar in "$out"/libs/*.jar; do
            [ -e "$jar" ] && { unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        if [ "$classes" = "$T/classes" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
            RES="$RES -S $out/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
            PKGS="${PKGS:+$PKGS:}$pkg"
        fi
    done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I $FRAMEWORK $ASSETS -J $T/generated-sources/r -F $T/resources.ap_ \
    ${PKGS:+--extra-packages $PKGS}
