#!/usr/bin/env bash
# Called by Maven before compiling. Unpacks each AAR in target/aar: its classes.jar into
# target/classes, its res/ for aapt. Then aapt links the app's resources with theirs, writing
# R.java (the app's and each AAR package's) and target/app.apk, the resources Robolectric loads.
set -eu
cd "$(dirname "$0")/target"
res=(-S ../src/main/res) packages=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "${packages#:}" -J generated-sources/r -F app.apk
