#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources phase) after maven-dependency-plugin
# copied the AAR dependencies to target/aar/main/*.aar (compile scope) and target/aar/test/*.aar
# (test scope: androidx.test monitor etc. that Robolectric needs).
#   1. unzips every AAR, and puts the classes of its classes.jar (and libs/*.jar) into
#      target/classes (main) or target/test-classes (test), which are on Maven's class paths;
#   2. runs Debian's aapt once over the app's res/ plus every AAR's res/, writing R.java for the
#      app and for each library that has resources (same ids), and the binary resource package
#      target/resources.ap_ that Robolectric loads (see test_config.properties).
# Usage: prepare-android.sh <basedir> <build-dir> <framework-res.apk>
set -euo pipefail
basedir=$1
target=$2
framework=$3

[ -f "$framework" ] || { echo "missing $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt" >&2; exit 1; }

explode() { # explode <aar-dir> <classes-dest>
  local dir=$1 dest=$2 aar name
  mkdir -p "$dest"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$dir/$name" && mkdir -p "$dir/$name"
    unzip -qo "$aar" -d "$dir/$name"
    for jar in "$dir/$name"/classes.jar "$dir/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done
}
explode "$target/aar/main" "$target/classes"
explode "$target/aar/test" "$target/test-classes"

# Resource dirs: the app's first (it wins over the libraries), then each AAR that has resources.
res_args=(-S "$basedir/src/main/res")
packages=()
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "${dir%/}/res")
    packages+=("$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -E 's/.*<manifest[^>]*package="([^"]+)".*/\1/')")
  fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  # one R.java per library package (same ids as the app's R); those libraries' code uses them
  extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  "${extra[@]}" \
  -F "$target/resources.ap_"
