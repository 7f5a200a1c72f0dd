#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): stages the sources that are not pending,
# unpacks the AARs that Maven fetched, and runs Debian's aapt for R classes and the resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PENDING=${1:-pending.txt}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: src/main/java less the pending list, so that no pending file is reached through the source path
#    (nor through classes left from an earlier run).
rm -rf "$T/active-src" "$T/classes" "$T/test-classes"; mkdir -p "$T/active-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$T/all-sources.txt"
if [[ -f $PENDING ]]; then { grep -v "^#" "$PENDING" || true; } | sed "/^$/d" | sort -u > "$T/pending-sorted.txt"; else : > "$T/pending-sorted.txt"; fi
comm -23 "$T/all-sources.txt" "$T/pending-sorted.txt" > "$T/active-sources.txt"
(cd src/main/java && xargs -r -a "../../../$T/active-sources.txt" cp -p --parents -t "../../../$T/active-src")
# stubs/: stand-ins for outside code that no registry serves, compiled with the rest
if [[ -d stubs ]]; then (cd stubs && find . -type f \( -name '*.java' -o -name '*.kt' \) -exec cp -p --parents -t "../$T/active-src" {} +); fi

# 2. AARs: classes.jar (and libs/*.jar) merged into lib/aar-classes.jar for the class path; res/ into aapt.
#    The jar is made again whenever the set of AARs changes.
mkdir -p "$T/aars" lib
ls "$T"/aar-files/*.aar 2>/dev/null | sort > "$T/aar-list.new"
fresh=0
if [[ ! -f lib/aar-classes.jar ]] || ! cmp -s "$T/aar-list.new" "$T/aar-list.txt"; then fresh=1; rm -rf "$T/aar-classes"; fi
mkdir -p "$T/aar-classes"
resargs=() packages=()
while read -r aar; do
  d="$T/aars/$(basename "$aar" .aar)"
  if [[ ! -d $d ]]; then
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # aapt (v1) reads <item type="id"> where newer AARs write <id>
    if [[ -d $d/res ]]; then find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' {} +; fi
  fi
  if (( fresh )); then
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [[ -f $jar ]]; then unzip -qq -o "$jar" -d "$T/aar-classes"; fi
    done
  fi
  if [[ -d $d/res ]]; then resargs+=(-S "$d/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [[ -n $pkg ]]; then packages+=("$pkg"); fi
done < "$T/aar-list.new"
if (( fresh )); then
  rm -f lib/aar-classes.jar; (cd "$T/aar-classes" && zip -qr ../../lib/aar-classes.jar .)
  mv "$T/aar-list.new" "$T/aar-list.txt"
fi

# 3. R for the app and every package whose R the code uses, one id space; the R.java files in the tree stay as they are.
own=$(cd src/main/java && find . -name R.java | sed 's|^\./||; s|/R.java$||; s|/|.|g')
extra=$( (printf '%s\n' "${packages[@]}"; grep -hv '^#' tools/r-packages.txt || true) | sort -u | grep -vxF -f <(echo "$own"; echo com.yahoo.mobile.client.android.newsabu) | paste -sd: )
rm -rf "$T/r-src"; mkdir -p "$T/r-src"
assets=(); if [[ -d src/main/assets ]]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/r-src" --extra-packages "$extra" -F "$T/resources.ap_"
cp -r "$T/r-src/." "$T/active-src/"

# 4. Robolectric reads the resource package and the manifest from here.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.yahoo.mobile.client.android.newsabu
PROPS
