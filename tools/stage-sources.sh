#!/usr/bin/env bash
# Copies the sources that are in the build to target/src: src/main/java and the library
# stand-ins of stubs/lib/java, minus the files that the pom's <left.out> list names
# (paths relative to src/main/java, one per line). Copies keep their mtimes.
set -euo pipefail
BASE=$(pwd)
TARGET=${TARGET:-$BASE/target}
OUT=$TARGET/src
rm -rf "$OUT"; mkdir -p "$OUT"
cp -a "$BASE/src/main/java/." "$OUT/"
[ -d "$BASE/stubs/lib/java" ] && cp -a "$BASE/stubs/lib/java/." "$OUT/"
n=0
while IFS= read -r f; do
  f=$(echo "$f" | sed 's/^[[:space:]]*//; s/[[:space:]]*$//')
  [ -z "$f" ] && continue
  rm -f "$OUT/$f"; n=$((n+1))
done <<< "${LEFT_OUT:-}"
echo "stage-sources: $(find "$OUT" -type f | wc -l) source files in the build, $n left out"
