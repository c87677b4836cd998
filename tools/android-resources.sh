#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied
# every AAR (transitively) to target/aars/{main,test}/<artifactId>-<version>.aar.
#  0. unzips each AAR into target/aars/{main,test}/<artifactId>-<version>/;
#  1. puts each AAR's classes.jar + libs/*.jar on the class path by unzipping them into
#     target/classes (main AARs) or target/test-classes (test-only AARs such as androidx.test:monitor);
#  2. runs Debian's aapt over src/main/res plus every main AAR's res/, generating R.java for the
#     app package and (--extra-packages) every AAR's package, and a resources apk for Robolectric;
#  3. writes com/android/tools/test_config.properties so Robolectric finds apk + manifest
#     (Robolectric 4.18.1 reads android_resource_apk, android_merged_manifest,
#     android_custom_package; assets are read from the apk, so they go in with aapt -A).
set -euo pipefail
BASE=$(pwd)
TARGET=${TARGET:-$BASE/target}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${MANIFEST:-$BASE/src/main/AndroidManifest.xml}
RES=${RES:-$BASE/src/main/res}
ASSETS=${ASSETS:-$BASE/src/main/assets}
# resources of the library stand-ins in stubs/ (after the app's own, which win), and the
# R packages besides the app's and the AARs' ones (colon-separated)
STUB_RES=${STUB_RES:-$BASE/stubs/lib/res}
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Nothing to do when no input is newer than the last run (keeps R.java mtimes, so javac can skip).
STAMP=$TARGET/aars/android-resources.stamp
EXTRA_STAMP=$TARGET/aars/extra-packages.txt
if [ -f "$STAMP" ] && [ "$(cat "$EXTRA_STAMP" 2>/dev/null)" = "$EXTRA_PACKAGES" ] && [ -f "$TARGET/classes/META-INF/aar-classes.extracted" ] \
   && [ -f "$TARGET/test-classes/com/android/tools/test_config.properties" ] \
   && [ -z "$(find "$RES" "$MANIFEST" "$BASE/tools" "$TARGET/aars" $( [ -d "$ASSETS" ] && echo "$ASSETS") \
              -newer "$STAMP" -not -path "$TARGET/aars/*/*/*" -print -quit)" ]; then
  echo "android resources up to date"
  exit 0
fi

# 0. unzip the AARs (fresh each build: the res/ fix-ups below must be repeatable)
rm -f "$TARGET/aars/stripped-attrs.txt"
for scope in main test; do
  for f in "$TARGET/aars/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    # AARs are built for aapt2; rewrite what aapt (v1) rejects:
    #  <id name=".."/>  ->  <item type="id" name=".."/>
    #  <dimen name="x">30%</dimen>  ->  <item type="dimen" format="fraction" name="x">30%</item>
    #  <attr format=".." name="android:x"/> in a styleable  ->  <attr name="android:x"/>
    #  res/*-v30.. dirs: they link against framework resources newer than the API-29
    #  framework-res.apk (@android:color/system_*, android:lStar); drop them, the default
    #  (older) variants remain and are what Robolectric resolves
    #  "@id/x" in layouts (aapt2 allows forward references)  ->  "@+id/x"
    if [ -d "$d/res" ]; then
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' \
        -e 's#<dimen name=("[^"]*")>([^<]*%)</dimen>#<item type="dimen" format="fraction" name=\1>\2</item>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  done
done
#  <macro name="m">v</macro> (aapt2 only): inline every @macro/m as v, then drop the macros
macros=$TARGET/aars/macros.sed
grep -rhoE '<macro name="[^"]*">[^<]*</macro>' "$TARGET"/aars/main/*/res/values*/ 2>/dev/null \
  | sed -E 's/[|&\\]/\\&/g; s#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1(["<])|\2\\1|g#' > "$macros" || true
if [ -s "$macros" ]; then
  for pass in 1 2; do
    grep -rl '@macro/' "$TARGET"/aars/main/*/res 2>/dev/null | xargs -r sed -i -E -f "$macros" || true
  done
  grep -rl '<macro ' "$TARGET"/aars/main/*/res 2>/dev/null | xargs -r sed -i -E '/<macro name=/d' || true
fi

# 1. AAR classes
extract() { # $1 = dir with unpacked AARs, $2 = class output dir
  mkdir -p "$2"
  [ -d "$1" ] || return 0
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  return 0
}
extract "$TARGET/aars/main" "$TARGET/classes"
extract "$TARGET/aars/test" "$TARGET/test-classes"
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"
touch "$TARGET/classes/META-INF/aar-classes.extracted"

# 2. aapt
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=(-S "$RES")
[ -d "$STUB_RES" ] && res_args+=(-S "$STUB_RES")
pkgs=()
IFS=: read -ra own <<< "$EXTRA_PACKAGES"
for p in "${own[@]}"; do [ -n "$p" ] && pkgs+=("$p"); done
for aar in "$TARGET"/aars/main/*/; do
  [ -d "$aar" ] || continue
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then res_args+=(-S "${aar}res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
assets=()
[ -d "$ASSETS" ] && assets=(-A "$ASSETS")
# aapt-v1 can't see framework attrs newer than API 29 (framework-res.apk); strip those that a
# <declare-styleable> names, link, then tools/FixR.java adds them back into R.java with SDK 35 ids.
for attempt in 1 2 3 4 5 6 7 8 9 10; do
  rm -rf "$GEN"; mkdir -p "$GEN"
  echo "+ aapt package -f -m --auto-add-overlay -M $MANIFEST -I $FRAMEWORK_RES -J $GEN -F $APK ${res_args[*]} ${assets[*]} ${extra[*]}" > "$TARGET/aapt-command.txt"
  if aapt package -f -m --auto-add-overlay \
      -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK" \
      "${res_args[@]}" "${assets[@]}" "${extra[@]}" 2> "$TARGET/aapt.err"; then
    break
  fi
  missing=$(sed -n 's/.*In <declare-styleable> \([A-Za-z0-9_]*\), unable to find attribute android:\([A-Za-z0-9_]*\).*/\1:\2/p' "$TARGET/aapt.err" | sort -u)
  if [ -z "$missing" ] || [ "$attempt" = 10 ]; then cat "$TARGET/aapt.err" >&2; exit 1; fi
  for pair in $missing; do
    attr=${pair#*:}
    # every styleable (in every AAR) that lists android:$attr
    for f in $(grep -rl "<attr name=\"android:$attr\"" "$TARGET"/aars/main/*/res/values*/ 2>/dev/null); do
      awk -v a="android:$attr" 'match($0,/<declare-styleable name="[^"]*"/){s=substr($0,RSTART+25,RLENGTH-26)} /<\/declare-styleable>/{s=""} index($0,"<attr name=\""a"\"")&&s!=""{print s":"substr(a,9)}' "$f" >> "$TARGET/aars/stripped-attrs.txt"
      sed -i "/<attr name=\"android:$attr\"[[:space:]]*\/>/d" "$f"
    done
  done
done
cat "$TARGET/aapt.err" >&2
cat "$TARGET/aapt-command.txt"
if [ -s "$TARGET/aars/stripped-attrs.txt" ]; then
  java "$BASE/tools/FixR.java" "$GEN" "$ANDROID_ALL_JAR" $(sort -u "$TARGET/aars/stripped-attrs.txt")
fi

# 3. Robolectric config (read from the test class path)
cfg=$TARGET/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=$app_pkg
PROPS
echo "aapt: R.java for $app_pkg + ${#pkgs[@]} library packages in $GEN; resources apk $APK"
touch "$STAMP"
printf '%s' "$EXTRA_PACKAGES" > "$EXTRA_STAMP"
