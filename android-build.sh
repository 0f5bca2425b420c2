#!/usr/bin/env bash
# Run by Maven (generate-resources) after it has copied the AARs to target/aars and target/test-aars.
# Unpacks each AAR's classes into target/classes (test-only ones into target/test-classes), rewrites
# their res/ so that Debian's aapt reads it, and packages src/main/res over them into
# target/resources.ap_ with the ids that R.java gives (res/values/public.xml, made from R.java here).
# R.java stays the app's R; the libraries' R classes come from aapt and are compiled here.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/res" "$t/r"
mkdir -p "$t/aar" "$t/res" "$t/r" "$t/classes" "$t/test-classes"
cp -r src/main/res/. "$t/res"
awk 'BEGIN { print "<resources>" }
     /final class/ { type = $5 }
     /static int/ { name = $4; if (type == "style") gsub("_", ".", name)
                    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", type, name, $6
                    if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", name }
     END { print "</resources>" }' src/main/java/com/torbelia/gpstracker/R.java > "$t/res/values/public.xml"

res=() packages=()
for aar in "$t"/test-aars/*.aar; do
  name=$(basename "$aar" .aar) out=$t/classes
  [ -e "$t/aars/$name.aar" ] || out=$t/test-classes
  mkdir "$t/aar/$name"
  unzip -qo "$aar" -d "$t/aar/$name"
  [ ! -e "$t/aar/$name/classes.jar" ] || unzip -qo "$t/aar/$name/classes.jar" -d "$out"
  if [ "$out" = "$t/classes" ] && [ -d "$t/aar/$name/res" ]; then
    find "$t/aar/$name/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
    res+=(-S "$t/aar/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S "$t/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J "$t/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
rm -r "$t/r/com/torbelia"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
