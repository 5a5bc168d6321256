#!/bin/sh
# Makes the keystore of the backend stand-in's https side (stubs/host) once per build: one key
# whose names are the placeholder hosts of stubs/hosts. Tests trust it through surefire's argLine.
set -e
KS=target/stubs.jks
[ -f $KS ] && exit 0
mkdir -p target
SAN=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext SAN=$SAN -keystore $KS -storetype JKS -storepass "$1" -keypass "$1" -noprompt
