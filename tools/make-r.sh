#!/bin/bash
# Makes R.java for the app and for every unpacked AAR that has resources (Debian's aapt),
# and target/resources.ap_ for Robolectric. Run by the pom from the project's root.
# Usage: make-r.sh <folder of unpacked AARs> <framework-res.apk>
set -e
cd "$(dirname "$0")/.."
res=() ; packages=""
for d in "$1"/*/; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
out=target/generated-sources/r
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" \
  -S src/main/res "${res[@]}" --extra-packages "${packages#:}" -J "$out" -F target/resources.ap_
# aapt writes a Manifest.java into every package; the app keeps its own.
find "$out" -name Manifest.java -delete
