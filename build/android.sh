#!/usr/bin/env bash
# Build step run by maven-antrun-plugin in generate-sources. It unpacks the AARs (each into a
# folder named by its path in the local repository) and puts their classes on the class path;
# one aapt call then makes R for the app and for every library package, and the resources apk
# that Robolectric reads; last come the settings of the run that point news.example at the news
# server stand-in (stubs/): a hosts file for the JVM and a TLS key and trust store.
# Usage: android.sh <local repository> <AAR files, ':'-separated> <target dir> <R sources dir>
set -euo pipefail
repo=$1
target=$3
gen=$4
mkdir -p "$gen" "$target/classes"

IFS=: read -ra aars <<< "$2"
for aar in "${aars[@]}"; do
    dir="$target/aars/${aar#"$repo"/}"
    dir=${dir%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"; fi
        done
    fi
done

res=()
packages=()
for manifest in $(find "$target/aars" -name AndroidManifest.xml | sort); do
    dir=$(dirname "$manifest")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
    # AndroidX resources clash with those of the support library 28, which the app uses; their
    # R classes are still made, from the support library's resources of the same names.
    case "$dir" in */aars/androidx/*) continue ;; esac
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'af.techsharks.rtaafghanistan' | paste -sd: -)

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

printf '127.0.0.1 news.example\n127.0.0.1 localhost\n' > "$target/hosts"
if [ ! -f "$target/truststore.p12" ]; then
    keytool -genkeypair -keystore "$target/news-server.p12" -storepass changeit -alias news \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=news.example -ext SAN=dns:news.example
    keytool -exportcert -keystore "$target/news-server.p12" -storepass changeit -alias news \
        -file "$target/news.crt"
    keytool -importcert -noprompt -keystore "$target/truststore.p12" -storepass changeit \
        -alias news -file "$target/news.crt"
fi
