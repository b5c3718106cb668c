#!/bin/bash
# usage: aapt.sh AAR1:AAR2:...  (run from the project dir)
# Unpacks each AAR's classes.jar + libs/*.jar into target/classes and links app res + all AAR res
# with Debian's aapt into target/generated-sources/r (R.java for app + every library package) and target/app.ap_
set -euo pipefail
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r
S=(); P=()
IFS=: read -ra AARS <<< "$1"
for aar in "${AARS[@]}"; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case "$d" in *android-maps-extensions*) # built against the old support library: point it at androidx
    printf 'rule android.support.v4.util.LruCache androidx.collection.LruCache\nrule android.support.v4.app.FragmentActivity androidx.fragment.app.FragmentActivity\n' > $T/jarjar/rules
    java -cp "$T/jarjar/*" org.pantsbuild.jarjar.Main process $T/jarjar/rules "$d/classes.jar" "$d/androidx.jar"
    mv "$d/androidx.jar" "$d/classes.jar";;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res"); # aapt v1 lacks aapt2's <id name=".."/> shorthand
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_
