#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aars, puts their classes into <build dir>/classes
# (so they are on the compile and test class path) and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
out=$1
cd "$(dirname "$0")"
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=()
pkgs=(valvinex.applocker valvinex.messagesecurity com.norretor.battery.optimize net.valvinex.support.ui)
for aar in "$out"/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# FlexibleAdapter's classes are marked Java 21 (major 65) but need nothing past Java 17: mark them 61 for JDK 17.
find "$out/classes/eu/davidea" -name '*.class' -exec python3 -c '
import sys
for p in sys.argv[1:]:
    b = bytearray(open(p, "rb").read()); b[6:8] = b"\x00\x3d"; open(p, "wb").write(b)' {} + 2>/dev/null || true
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
