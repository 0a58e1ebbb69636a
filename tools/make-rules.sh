#!/usr/bin/env bash
# Makes the junk rule asset from the plain rows in tools/cleanrule.tsv: the rows go into the zip
# entry result.xml, and the zip is encrypted with FileAES's cipher and key (AES-128/ECB, PKCS#5).
set -euo pipefail
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
cp tools/cleanrule.tsv "$tmp/result.xml"
(cd "$tmp" && zip -q -X rule.zip result.xml)
key=$(sed -n 's/.*KEY_HEX = "\([0-9a-f]*\)".*/\1/p' src/main/java/mobi/yellow/booster/util/FileAES.java)
openssl enc -aes-128-ecb -K "$key" -in "$tmp/rule.zip" -out src/main/assets/cleanrule161024.dat
