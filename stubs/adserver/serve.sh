#!/bin/sh
# Stand-in for the cross-promotion ad server: serves this folder (allapps.json, appnumbers.json,
# webp/ and pngs/ icons) on 127.0.0.1, port $1 or 8000. Point Launch_main.adServerBase at
# http://127.0.0.1:PORT/ before AdCacheManager starts.
cd "$(dirname "$0")" && exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1
