#!/usr/bin/env bash
# Builds the app's native library libimageproc.so (src/main/jni/imageproc.c) for this machine into
# OUTDIR/native; needs gcc and libjpeg62-turbo-dev. usage: build.sh OUTDIR
set -euo pipefail
cd "$(dirname "$0")"
out="${1:-../../../target}/native"
mkdir -p "$out"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gcc -O2 -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/libimageproc.so" imageproc.c -ljpeg
