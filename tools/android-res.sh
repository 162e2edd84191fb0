#!/usr/bin/env bash
# Android resource step of the Maven build (no Gradle, no Android SDK; Debian's aapt2).
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath has
# written the AAR lists target/aar/main.txt (compile+runtime) and target/aar/test.txt.
#
#  1. explode each AAR (one res fixup: android:lStar, see explode); its classes.jar (+ libs/*.jar) goes into target/classes
#     (compile/runtime AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor);
#  2. turn the committed R classes into an aapt2 --stable-ids file, so every resource
#     named there gets exactly the committed id (AAR resources fill the free slots);
#  3. aapt2 compile app res + each AAR's res, aapt2 link them (app last = highest
#     precedence) into target/resources.ap_ (resources.arsc + binary manifest + assets)
#     and R.java for every AAR package (target/generated-sources/aapt);
#  4. delete the generated R of the committed packages and check that the linked table
#     gives every committed name it holds its committed id.
set -euo pipefail

BASE=$1          # ${project.basedir}
OUT=$2           # ${project.build.directory}
FRAMEWORK=$3     # android.jar-like APK for -I (framework-res.apk, API 29)
COMMITTED=$4     # colon-separated packages whose R.java is committed under src/main/java

AAR_DIR=$OUT/aar
EXPLODED=$AAR_DIR/exploded
FLAT=$OUT/aapt/flat
GEN=$OUT/generated-sources/aapt
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
SRC=$BASE/src/main/java
AAPT2=${AAPT2:-aapt2}

rm -rf "$EXPLODED" "$GEN" "$OUT/aapt"
mkdir -p "$EXPLODED" "$GEN" "$FLAT" "$OUT/classes" "$OUT/test-classes"

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

explode() { # $1 = .aar, $2 = where its classes go; prints the exploded dir
  local dir=$EXPLODED/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  # core >= 1.7 styles android:lStar (API 31), absent from API-29 framework-res: turn the
  # reference into a local attr of the same R field name (ColorStateListItem_android_lStar).
  [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -print0 |
    xargs -0 -r sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  echo "$dir"
}

app_pkg=$(manifest_pkg "$MANIFEST")
declare -a OVERLAYS=() PKGS=()

# Compile/runtime AARs in Maven's resolution order (a dependent comes before its
# dependencies). aapt2 -R: the LAST one wins, so they are linked in reverse order.
i=0
for aar in $(split "$AAR_DIR/main.txt"); do
  dir=$(explode "$aar" "$OUT/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    i=$((i + 1))
    flat=$FLAT/$(printf '%03d' $i)-$(basename "$dir").zip
    "$AAPT2" compile --dir "$dir/res" -o "$flat"
    OVERLAYS=(-R "$flat" "${OVERLAYS[@]}")
    pkg=$(manifest_pkg "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
for aar in $(split "$AAR_DIR/test.txt"); do
  grep -qF "$aar" "$AAR_DIR/main.txt" || explode "$aar" "$OUT/test-classes" > /dev/null
done

"$AAPT2" compile --dir "$RES" -o "$FLAT/app.zip"

# Stable ids = every int field of the committed R classes (styleables excluded).
STABLE=$OUT/aapt/stable-ids.txt
for p in ${COMMITTED//:/ }; do
  awk -v pkg="$app_pkg" '
    /static final class [A-Za-z_0-9]+/ { for (k = 1; k <= NF; k++) if ($k == "class") t = $(k + 1) }
    t != "styleable" && /static final int [A-Za-z_0-9]+ *= *[0-9]+;/ {
      line = $0; sub(/.*static final int /, "", line); sub(/;.*/, "", line)
      split(line, kv, /[ =]+/); printf "%s:%s/%s = 0x%08x\n", pkg, t, kv[1], kv[2] }' \
    "$SRC/${p//.//}/R.java"
done | sort -u > "$STABLE"
dups=$(sed 's/ = .*//' "$STABLE" | uniq -d)
[ -z "$dups" ] || { echo "android-res: committed R classes disagree on: $dups" >&2; exit 1; }

extra=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vxF -e "$app_pkg" $(printf -- '-e %s ' ${COMMITTED//:/ }) | paste -sd: - || true)
EXTRA_ARGS=()
[ -n "$extra" ] && EXTRA_ARGS=(--extra-packages "$extra")
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

"$AAPT2" link \
  -o "$OUT/resources.ap_" \
  --manifest "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${OVERLAYS[@]}" -R "$FLAT/app.zip" --auto-add-overlay \
  "${ASSET_ARGS[@]}" \
  --stable-ids "$STABLE" \
  --java "$GEN" "${EXTRA_ARGS[@]}" \
  --output-text-symbols "$OUT/aapt/R.txt"

for p in "$app_pkg" ${COMMITTED//:/ }; do rm -f "$GEN/${p//.//}/R.java"; done

# Every committed name that the linked table holds must have its committed id. The committed R
# classes also name many resources that no file of this app defines: those are listed, not fatal.
awk 'NR == FNR { if ($1 == "int") have[$2 "/" $3] = $4; next }
  { split($1, a, ":"); k = a[2]; id = $3
    if (!(k in have)) print k > "/dev/stderr"
    else if (have[k] != id) print k " committed=" id " linked=" have[k] }' \
  "$OUT/aapt/R.txt" "$STABLE" 2> "$OUT/aapt/missing.txt" > "$OUT/aapt/differ.txt"
[ ! -s "$OUT/aapt/differ.txt" ] || { echo "android-res: ids differ from committed R:" >&2; cat "$OUT/aapt/differ.txt" >&2; exit 1; }

echo "android-res: $i AAR res dirs linked, $(wc -l < "$STABLE") pinned ids, $(wc -l < "$OUT/aapt/missing.txt") of them without a resource (target/aapt/missing.txt), R for: $extra"
