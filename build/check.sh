#!/usr/bin/env bash
# Compiles the whole tree into a folder of its own (so that several runs don't collide) and prints
# aapt's and javac's errors. Needs one `mvn generate-sources dependency:build-classpath
# -Dmdep.outputFile=target/cp.txt` before it.
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=$(mktemp -d /tmp/check.XXXXXX)
export OUT
bash build/resources.sh 2>&1 | grep -v 'nothing matches overlay' || true
find src/main/java stubs/java "$OUT/generated-sources/r" -name '*.java' 2>/dev/null > "$OUT/sources.txt"
javac -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 5000 -d "$OUT/out" \
    -cp "target/classes:$(cat target/cp.txt)" @"$OUT/sources.txt" 2>&1 | grep -v '^Note:'
echo "javac exit: ${PIPESTATUS[0]}"
rm -rf "$OUT"
