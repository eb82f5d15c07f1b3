"""Stand-in for the app's backend, for trying the app here: pure helpers.

TOTP (RFC 6238: SHA1, 6 digits, 30 s, base32 secret), password hashes, straight-line distances
and travel estimates, the encoded polyline of a list of points, a hand-written multipart parser
and the duration of an MP4 file (read from its `mvhd` box). Standard library only.
"""
import base64
import hashlib
import hmac
import math
import os
import re
import struct
import time
import unicodedata


def secreto_nuevo():
    """Secreto TOTP nuevo en base32 (160 bits, sin relleno)."""
    return base64.b32encode(os.urandom(20)).decode().rstrip("=")


def totp(secreto, instante=None, paso=30, digitos=6):
    """Código TOTP del [secreto] base32 en el [instante] (por omisión, ahora)."""
    limpio = secreto.replace(" ", "").upper()
    clave = base64.b32decode(limpio + "=" * (-len(limpio) % 8))
    contador = int((time.time() if instante is None else instante) // paso)
    resumen = hmac.new(clave, struct.pack(">Q", contador), hashlib.sha1).digest()
    desde = resumen[-1] & 0x0F
    valor = struct.unpack(">I", resumen[desde:desde + 4])[0] & 0x7FFFFFFF
    return str(valor % 10 ** digitos).zfill(digitos)


def totp_valido(secreto, codigo, ventana=1):
    """Acepta el código del paso actual o de [ventana] pasos antes o después (reloj desfasado)."""
    codigo = (codigo or "").strip()
    if not re.fullmatch(r"\d{6}", codigo):
        return False
    ahora = time.time()
    return any(hmac.compare_digest(totp(secreto, ahora + d * 30), codigo) for d in range(-ventana, ventana + 1))


def hash_clave(clave, sal=None):
    sal = sal or os.urandom(16)
    return sal, hashlib.pbkdf2_hmac("sha256", clave.encode(), sal, 50_000)


def clave_correcta(clave, sal, resumen):
    return hmac.compare_digest(hash_clave(clave, sal)[1], resumen)


def clave_fuerte(clave):
    """Las mismas reglas que la app: 8 caracteres o más, con letra y número."""
    return len(clave) >= 8 and any(c.isalpha() for c in clave) and any(c.isdigit() for c in clave)


def plano(texto):
    """Minúsculas sin tildes, para buscar sin distinguir acentos."""
    nfd = unicodedata.normalize("NFD", texto or "")
    return "".join(c for c in nfd if unicodedata.category(c) != "Mn").lower()


def metros_entre(a, b):
    """Distancia en línea recta (haversine) entre dos puntos (lat, lng), en metros."""
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6_371_000 * math.asin(math.sqrt(h))


# Estimado de un tramo en ciudad: la línea recta alargada un 30 % por las calles, a 25 km/h.
FACTOR_CALLES = 1.3
VELOCIDAD_MPM = 25_000 / 60


def tramo(a, b):
    """(minutos, metros) estimados para ir de [a] a [b]."""
    metros = int(round(metros_entre(a, b) * FACTOR_CALLES))
    return int(math.ceil(metros / VELOCIDAD_MPM)), metros


def polilinea(puntos):
    """Polilínea codificada (formato de Google, precisión 1e-5) de los puntos (lat, lng)."""
    salida, previo = [], (0, 0)
    for lat, lng in puntos:
        actual = (int(round(lat * 1e5)), int(round(lng * 1e5)))
        for delta in (actual[0] - previo[0], actual[1] - previo[1]):
            v = ~(delta << 1) if delta < 0 else delta << 1
            while v >= 0x20:
                salida.append(chr((0x20 | (v & 0x1F)) + 63))
                v >>= 5
            salida.append(chr(v + 63))
        previo = actual
    return "".join(salida)


def partes_multipart(tipo, cuerpo):
    """Partes de un cuerpo multipart/form-data: {nombre: (nombre_de_archivo | None, bytes)}."""
    m = re.search(r'boundary="?([^";]+)"?', tipo or "")
    if not m:
        return {}
    partes = {}
    for trozo in cuerpo.split(b"--" + m.group(1).encode())[1:]:
        if trozo.startswith(b"--"):
            break
        cabeza, _, datos = trozo.lstrip(b"\r\n").partition(b"\r\n\r\n")
        disposicion = re.search(rb'name="([^"]*)"(?:;\s*filename="([^"]*)")?', cabeza)
        if disposicion:
            archivo = disposicion.group(2)
            partes[disposicion.group(1).decode()] = (
                archivo.decode() if archivo is not None else None,
                datos[:-2] if datos.endswith(b"\r\n") else datos,
            )
    return partes


def duracion_mp4(datos):
    """Segundos que dura un MP4 según su caja `mvhd`, o None si no la tiene."""
    i = datos.find(b"mvhd")
    if i < 0 or len(datos) < i + 36:
        return None
    if datos[i + 4] == 1:
        escala, duracion = struct.unpack(">IQ", datos[i + 24:i + 36])
    else:
        escala, duracion = struct.unpack(">II", datos[i + 16:i + 24])
    return int(round(duracion / escala)) if escala else None
