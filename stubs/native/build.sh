#!/usr/bin/env bash
# Builds the native core stand-in (lvmediaplayer.c) into OUT_DIR/liblvmediaplayer.so with gcc,
# against the jni.h of the JDK at JAVA_HOME. Run by the Maven build (pom.xml, generate-resources).
set -euo pipefail
java_home="$1"; out_dir="$2"
# Maven's ${java.home} is the JDK itself on Java 9+; the include directory sits beside it.
inc="$java_home/include"; [ -d "$inc" ] || inc="$java_home/../include"
mkdir -p "$out_dir"
src="$(dirname "$0")/lvmediaplayer.c"
out="$out_dir/liblvmediaplayer.so"
if [ ! -f "$out" ] || [ "$src" -nt "$out" ]; then
  gcc -shared -fPIC -O2 -Wall -I"$inc" -I"$inc/linux" -o "$out" "$src" -lpthread
fi
