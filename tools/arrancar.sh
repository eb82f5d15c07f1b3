#!/usr/bin/env bash
# Arranque: levanta el backend de prueba (stubs/backend) en 127.0.0.1 y, contra él, el ejemplo que
# lanza MainActivity bajo Robolectric (src/test/java/.../Arranque.kt): imprime los textos de la
# primera pantalla y escribe su PNG en target/arranque/primera-pantalla.png.
set -euo pipefail
cd "$(dirname "$0")/.."
PUERTO=${PUERTO:-8080}
python3 stubs/backend/servidor.py --port "$PUERTO" &
SERVIDOR=$!
trap 'kill $SERVIDOR' EXIT
mvn -B -q test -Dtest=Arranque -Dbackend.url="http://127.0.0.1:$PUERTO/" -Dbuild.dir="$PWD/target/arranque"
