#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has copied
# every AAR dependency (compile and test scope) to AAR_FILES/<artifactId>-<version>.aar.
#  0. unzips each AAR's classes.jar, libs/*.jar, res/ and AndroidManifest.xml to AAR_DIR/<artifactId>-<version>/;
#  1. extracts every classes.jar (and libs/*.jar) into CLASSES_DIR (target/classes), so the AARs'
#     classes are on the compile and the test class path;
#  2. runs Debian's aapt (v1) on the app's res/ plus every AAR's res/, against API 29's framework-res.apk,
#     giving a resource APK for Robolectric and R.java for the app package and for each AAR's package.
set -euo pipefail
AAR_FILES=$1 AAR_DIR=$2 CLASSES_DIR=$3 MANIFEST=$4 APP_RES=$5 R_DIR=$6 RES_APK=$7
MORE_PACKAGES=${8:-}   # colon-separated packages that also get an R class (e.g. for stand-ins of unserved libraries)
ASSETS=${9:-}          # the app's assets folder, packed into the resource APK
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES_DIR" "$R_DIR" "$(dirname "$RES_APK")"
res_args=()
[ -d "$APP_RES" ] && res_args+=(-S "$APP_RES")
pkgs=()
shopt -s nullglob
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR"
for f in "$AAR_FILES"/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$AAR_DIR/$n" 2>/dev/null || [ $? -eq 11 ]
done
# Fix-ups so that aapt v1 accepts resources written for aapt2:
#  - <id name="x"/>                         -> <item type="id" name="x"/>
#  - <attr format="float" name="android:y"/> -> <attr name="android:y"/>  (aapt v1: "already defined")
find "$AAR_DIR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"}{<attr name="$1"}g;
'
#  - "@id/x" in layouts etc. -> "@+id/x"  (aapt v1 rejects forward references to ids)
find "$AAR_DIR" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    x=(); [ "$(unzip -Z1 "$j" | grep -c '^META-INF/' || true)" = 0 ] || x=(-x 'META-INF/*')
    unzip -qo "$j" "${x[@]}" -d "$CLASSES_DIR"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
[ -n "$MORE_PACKAGES" ] && IFS=: read -r -a more <<< "$MORE_PACKAGES" && pkgs+=("${more[@]}")
extra=$(IFS=:; echo "${pkgs[*]}")

asset_args=(); [ -n "$ASSETS" ] && [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${res_args[@]}" \
  -J "$R_DIR" -F "$RES_APK" \
  "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"}
