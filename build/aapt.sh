#!/usr/bin/env bash
# Run by Maven (pom.xml) before compiling. Maven puts no AAR on a class path, so this unpacks each AAR
# that it copied to target/aar, puts their classes in target/classes, links src/main/res with every
# AAR's res under Debian's aapt into R and target/app.apk (the resources Robolectric reads), and
# compiles R, its ids constants, into target/classes for this package and each AAR's. This aapt
# writes every package's R to one file, so the others are copies of the app's.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/r
mkdir -p $t/aar-x $t/r $t/classes
res=()
pkgs=()
for a in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J $t/r -F $t/app.apk
for p in "${pkgs[@]}"; do
    mkdir -p $t/r/$p
    sed "s/^package .*;/package $p;/" $t/r/R.java > $t/r/$p/R.java
done
javac -encoding UTF-8 -d $t/classes $(find $t/r -name R.java)
