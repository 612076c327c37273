#!/usr/bin/env bash
# Rewrites an unpacked library's res folder into what aapt 1 reads (see shared notes on the build).
set -euo pipefail
res=$1
# API 30+ folders use resources that framework-res (API 29) lacks.
find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
find "$res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
    -e 's/<id name="([^"]+)"[^/]*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' \
    -e 's/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' \
    -e '/<attr name="android:lStar"/d' \
    -e '/<item name="android:lStar"/d'
