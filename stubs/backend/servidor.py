"""Stand-in for the app's backend, for trying the app here (not the real service).

A small in-memory REST server written from the app's own Retrofit calls (data/network/*.kt),
standard library only. Start it with

    python3 stubs/backend/servidor.py --port 8080        # listens on 127.0.0.1 only

and build or run the app with -Dbackend.url=http://127.0.0.1:8080/ . The data is seeded around
today's date on every start (semilla.py) and lost when it stops.

Accounts (email / password / second factor):
  vendedor@medisupply.example       Ventas2024   seller (CO, EC), TOTP secret MZXW6YTBOJRGC4TRMVZXI5DFON2GK43U
  vendedora.mx@medisupply.example   Ventas2024   seller (MX, PE), no authenticator yet: the login answers
                                                 the secret and otpauth link to enrol, the first code confirms it
  compras@clinicasanrafael.example  Compras2024  client institution (Clínica San Rafael, CO),
                                                 TOTP secret NBSWY3DPEB3W64TMMQQGC3DMEBTG64TN
  farmacia@boticadelsur.example     Temporal1    client institution (Botica del Sur, PE): must set a new
                                                 password first, then enrols an authenticator
  suspendido@medisupply.example     Ventas2024   disabled account (403)
  admin@medisupply.example          Admin2024    web-only menus (no mobile role),
                                                 TOTP secret ONSWG4TFORZWK5DTMVRXEZLUEBQWIYLE
Every login asks for a TOTP code (RFC 6238: SHA1, 6 digits, 30 s). The current code of a secret:

    python3 stubs/backend/servidor.py --totp MZXW6YTBOJRGC4TRMVZXI5DFON2GK43U
    python3 stubs/backend/servidor.py --totp vendedor@medisupply.example   # seeded secrets only

Sessions last 8 h (--vida-sesion SECONDS to try an expired token: it then gets a 401).
Clients registered through the app can log in with what they registered.
"""
import argparse
import datetime as dt
import json
import re
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

import calculos as K
from semilla import MENUS, PAISES, TEXTOS, TIPOS, cliente as nuevo_cliente, cuenta, iso, local, sembrar, visita as nueva_visita

E = {}
CERROJO = threading.Lock()
VIDA = {"sesion": 8 * 3600, "paso": 600}
MAX_VIDEO, MAX_SEGUNDOS, MAX_EVIDENCIAS = 50 * 2 ** 20, 180, 3
REPARTO_MPM = 8_000 / 60  # el camión reparte con otras paradas: 8 km/h efectivos
EMAIL = re.compile(r"^[^\s@]+@[^\s@]+\.[^\s@]+$")


class Falla(Exception):
    def __init__(self, codigo, cuerpo):
        super().__init__(codigo)
        self.codigo, self.cuerpo = codigo, cuerpo


def falla(codigo, motivo="datos_invalidos", **extra):
    raise Falla(codigo, {"motivo": motivo, **extra})


def entero(v, minimo=None):
    if isinstance(v, bool) or not isinstance(v, int) or (minimo is not None and v < minimo):
        falla(400)
    return v


def texto(v, minimo=1):
    if not isinstance(v, str) or len(v.strip()) < minimo:
        falla(400)
    return v.strip()


def fecha(v):
    try:
        return dt.date.fromisoformat(v)
    except (TypeError, ValueError):
        falla(400)


def hoy():
    return dt.date.today()


class Peticion:
    def __init__(self, metodo, url, cabeceras, cuerpo):
        self.metodo, self.cabeceras, self.crudo = metodo, cabeceras, cuerpo
        self.ruta, self.consulta = url.path.rstrip("/") or "/", parse_qs(url.query)
        idioma = (cabeceras.get("Accept-Language") or "es")[:2].lower()
        self.idioma = {"en": 1, "pt": 2}.get(idioma, 0)
        self.cuenta = self.sesion = None

    def q(self, nombre):
        return (self.consulta.get(nombre) or [None])[0]

    def json(self):
        try:
            datos = json.loads(self.crudo or b"{}")
        except ValueError:
            falla(400)
        if not isinstance(datos, dict):
            falla(400)
        return datos

    def t(self, codigo, *args):
        return TEXTOS[codigo][self.idioma].format(*args) if codigo in TEXTOS else codigo


# ---------- sesión ----------

def autenticar(P, nivel):
    token = (P.cabeceras.get("Authorization") or "").removeprefix("Bearer ").strip()
    s = E["sesiones"].get(token)
    if not s or s["vence"] < time.time():
        E["sesiones"].pop(token, None)
        falla(401, "token_invalido")
    P.sesion, P.cuenta, P.token = s, E["cuentas"][s["email"]], token
    if not P.cuenta["activa"]:
        falla(403, "cuenta_inactiva")
    if nivel != "paso" and s["paso"]:
        falla(401, "sesion_incompleta")
    rol = P.cuenta["rol"]
    if (nivel == "*" and rol not in ("vendedor", "cliente")) or (nivel in ("vendedor", "cliente") and rol != nivel):
        falla(403, "rol_no_permitido")


def siguiente(P, token):
    s, c = E["sesiones"][token], E["cuentas"][E["sesiones"][token]["email"]]
    r = {"token": token, "siguiente": None, "secreto": None, "otpauth": None}
    if c["cambiar"]:
        s["paso"] = r["siguiente"] = "clave_nueva"
    elif not s["codigo_ok"]:
        s["paso"] = r["siguiente"] = "codigo"
        if not c["secreto"]:
            c["pendiente"] = c["pendiente"] or K.secreto_nuevo()
            r["secreto"] = c["pendiente"]
            r["otpauth"] = (f"otpauth://totp/MediSupply%3A{quote(c['email'])}?secret={c['pendiente']}"
                            "&issuer=MediSupply&algorithm=SHA1&digits=6&period=30")
    else:
        s["paso"] = None
    s["vence"] = time.time() + VIDA["paso" if s["paso"] else "sesion"]
    return 200, r


def login(P):
    b = P.json()
    c = E["cuentas"].get(str(b.get("email") or "").strip().lower())
    if not c or not isinstance(b.get("password"), str) or not K.clave_correcta(b["password"], c["sal"], c["resumen"]):
        falla(401, "credenciales_invalidas")
    if not c["activa"]:
        falla(403, "cuenta_inactiva")
    token = secrets.token_urlsafe(32)
    E["sesiones"][token] = {"email": c["email"], "paso": None, "codigo_ok": False, "vence": 0}
    return siguiente(P, token)


def codigo(P):
    c, s = P.cuenta, P.sesion
    if s["paso"] != "codigo":
        falla(400, "paso_invalido")
    if not K.totp_valido(c["secreto"] or c["pendiente"], str(P.json().get("codigo") or "")):
        falla(400, "codigo_invalido")
    if not c["secreto"]:
        c["secreto"], c["pendiente"] = c["pendiente"], None
    s["codigo_ok"] = True
    return siguiente(P, P.token)


def clave(P):
    c, nueva = P.cuenta, P.json().get("clave")
    if P.sesion["paso"] == "codigo":
        falla(400, "paso_invalido")
    if not isinstance(nueva, str) or not K.clave_fuerte(nueva) or K.clave_correcta(nueva, c["sal"], c["resumen"]):
        falla(400, "clave_debil")
    c["sal"], c["resumen"] = K.hash_clave(nueva)
    c["cambiar"] = False
    return siguiente(P, P.token)


def menus(P):
    app = P.q("app")
    return 200, [{"codigo": m, "ruta": r} for m, r, a in MENUS[P.cuenta["rol"]] if app in (None, a)]


def logout(P):
    E["sesiones"].pop(P.token, None)
    return 204, None


# ---------- catálogo ----------

def pais_de(P):
    pais = (P.q("pais") or "").upper()
    if pais and pais not in PAISES:
        falla(400)
    c = P.cuenta
    return pais or (E["clientes"][c["clienteId"]]["pais"] if c["clienteId"] else c["paises"][0])


def producto_en(pid, pais, P=None):
    p = E["productos"].get(pid)
    if not p or pais not in p["registros"]:
        if P:
            falla(404, "producto_no_encontrado")
        return None
    return p


def buscar(P):
    pais, terminos = pais_de(P), K.plano(P.q("q")).split()
    datos = []
    for p in sorted(E["productos"].values(), key=lambda p: K.plano(p["nombre"])):
        donde = K.plano(" ".join((p["nombre"], p["sku"], p["categoria"], p["fabricante"])))
        if pais in p["registros"] and all(t in donde for t in terminos):
            precio = p["precios"].get(pais)
            datos.append({"id": p["id"], "nombre": p["nombre"], "sku": p["sku"], "categoria": p["categoria"],
                          "precio": precio, "monedaCodigo": PAISES[pais][0] if precio is not None else None,
                          "disponible": p["stock"].get(pais, 0)})
    return 200, {"datos": datos}


def producto(P, pid):
    pais = pais_de(P)
    p = producto_en(int(pid), pais, P)
    precio, bodega = p["precios"].get(pais), PAISES[pais]
    return 200, {
        "id": p["id"], "nombre": p["nombre"], "descripcion": p["descripcion"], "sku": p["sku"], "categoria": p["categoria"],
        "fabricante": p["fabricante"], "proveedores": [{"nombre": n} for n in p["proveedores"]], "paisCodigo": pais,
        "inventario": {"disponible": p["stock"].get(pais, 0)}, "bodegaDespacho": {"bodega": bodega[2], "centro": bodega[3]},
        "precio": precio, "monedaCodigo": bodega[0] if precio is not None else None,
        "precioActualizadoEn": p["actualizado"] if precio is not None else None,
        "normativas": {"registros": [{"normaSanitaria": n, "numero": num, "fechaVencimiento": v}
                                     for n, num, v in p["registros"][pais]]},
    }


# ---------- pedidos ----------

def avanzar():
    """Las entregas en tránsito llegan a su hora estimada; el pedido pasa a entregado."""
    ahora = dt.datetime.now().astimezone()
    for e in E["entregas"].values():
        if e["estado"] == "en_transito" and ahora >= llegada(e):
            e["estado"], e["fecha"] = "entregada", iso(llegada(e))
            E["pedidos"][e["pedidoId"]]["etapas"].append(("entregado", iso(llegada(e))))


def llegada(e):
    cli = E["clientes"][E["pedidos"][e["pedidoId"]]["clienteId"]]
    origen = PAISES[cli["pais"]][4]
    metros = K.metros_entre(origen, (cli["lat"], cli["lng"])) * K.FACTOR_CALLES
    return e["salida"] + dt.timedelta(minutes=metros / REPARTO_MPM)


def visible(P, p):
    c = P.cuenta
    return p["clienteId"] == c["clienteId"] if c["rol"] == "cliente" else E["clientes"][p["clienteId"]]["vendedor"] == c["email"]


def total(p):
    if any(precio is None for _, _, precio in p["lineas"]):
        return None
    return sum(round(precio * 100) * n for _, n, precio in p["lineas"]) / 100


def resumen(P, p):
    actual = p["etapas"][-1][0]
    return {"id": p["id"], "cliente": E["clientes"][p["clienteId"]]["nombre"], "estado": P.t(actual),
            "etapa": P.t("etapa." + actual), "total": total(p), "monedaCodigo": p["moneda"], "fecha": p["creado"]}


def detalle_pedido(P, p):
    lineas = [{"productoId": pid, "producto": E["productos"][pid]["nombre"], "cantidad": n, "precioUnitario": precio,
               "subtotal": None if precio is None else round(precio * 100) * n / 100} for pid, n, precio in p["lineas"]]
    return {**resumen(P, p), "motivo": p["motivo"], "fechaEntregaEstimada": p["fechaEntrega"], "visitaId": p["visitaId"],
            "etapas": [{"etapa": P.t("etapa." + e), "desde": desde} for e, desde in p["etapas"]], "lineas": lineas}


def pedidos(P):
    avanzar()
    propios = sorted((p for p in E["pedidos"].values() if visible(P, p)), key=lambda p: p["creado"], reverse=True)
    return 200, {"datos": [resumen(P, p) for p in propios]}


def pedido(P, pid):
    avanzar()
    p = E["pedidos"].get(int(pid))
    if not p:
        falla(404, "pedido_no_encontrado")
    if not visible(P, p):
        falla(403, "pedido_ajeno")
    return 200, detalle_pedido(P, p)


def mas_temprana(pids):
    """Día hábil (lunes a sábado) tras los días de alistamiento del producto más lento."""
    dias, dia = max((E["productos"][p]["dias"] for p in pids), default=1), hoy()
    while dias:
        dia += dt.timedelta(days=1)
        dias -= dia.weekday() != 6
    return dia


def colocar(P, cli, lineas, clave_id, visita_id=None, fecha_pedida=None, con_fecha=False):
    """Crea el pedido (idempotente por clave): valida, reserva existencias y programa la entrega."""
    clave_id = texto(clave_id)
    previo = E["idempotencia"].get((P.cuenta["email"], clave_id))
    if previo:
        return 200, detalle_pedido(P, E["pedidos"][previo])
    if not isinstance(lineas, list) or not lineas:
        falla(400)
    pais, pedidas = cli["pais"], {}
    for l in lineas:
        if not isinstance(l, dict):
            falla(400)
        pid, n = entero(l.get("productoId")), entero(l.get("cantidad"), 1)
        if not producto_en(pid, pais):
            falla(400)
        pedidas[pid] = pedidas.get(pid, 0) + n
    if any(pais not in E["productos"][pid]["precios"] for pid in pedidas):
        falla(400, "sin_precio")
    faltan = [{"productoId": pid, "solicitado": n, "disponible": E["productos"][pid]["stock"].get(pais, 0)}
              for pid, n in pedidas.items() if n > E["productos"][pid]["stock"].get(pais, 0)]
    if faltan:
        falla(409, "sin_existencias", lineas=faltan)
    temprana = mas_temprana(pedidas)
    entrega = temprana
    if con_fecha and fecha_pedida is not None:
        entrega = fecha(fecha_pedida)
        if not (temprana <= entrega <= temprana + dt.timedelta(days=30)) or entrega.weekday() == 6:
            falla(422, "fecha_imposible", fechaMasTemprana=str(temprana))
    for pid, n in pedidas.items():
        E["productos"][pid]["stock"][pais] -= n
    ahora, pid_nuevo = iso(dt.datetime.now()), max(E["pedidos"]) + 1
    E["pedidos"][pid_nuevo] = p = {
        "id": pid_nuevo, "clienteId": cli["id"], "vendedor": P.cuenta["email"] if P.cuenta["rol"] == "vendedor" else None,
        "visitaId": visita_id, "moneda": PAISES[pais][0], "motivo": None, "creado": ahora, "etapas": [("recibido", ahora)],
        "lineas": [(pid, n, E["productos"][pid]["precios"][pais]) for pid, n in pedidas.items()],
        "fechaEntrega": str(entrega)}
    eid = max(E["entregas"]) + 1
    E["entregas"][eid] = {"id": eid, "pedidoId": pid_nuevo, "estado": "programada", "fecha": iso(local(entrega, "09:00")),
                          "placa": None, "anterior": None, "salida": None}
    E["idempotencia"][(P.cuenta["email"], clave_id)] = pid_nuevo
    return 201, detalle_pedido(P, p)


def crear_pedido(P):
    b = P.json()
    cli = cliente_propio(P, entero(b.get("clienteId")))
    vid = b.get("visitaId")
    if vid is not None:
        v = E["visitas"].get(vid) if isinstance(vid, int) else None
        if (not v or v["vendedor"] != P.cuenta["email"] or v["clienteId"] != cli["id"] or v["fecha"] != hoy()
                or v["estado"] in ("cancelada", "reprogramada")):
            falla(400, "visita_invalida")
    return colocar(P, cli, b.get("lineas"), b.get("claveIdempotencia"), visita_id=vid)


# ---------- carrito del cliente ----------

def carrito(P):
    cli = E["clientes"][P.cuenta["clienteId"]]
    lineas = E["carritos"].get(cli["id"], [])
    temprana = mas_temprana([pid for pid, _ in lineas])
    return 200, {"cliente": cli["nombre"], "paisCodigo": cli["pais"],
                 "lineas": [{"productoId": pid, "cantidad": n} for pid, n in lineas],
                 "fechaEntregaMasTemprana": str(temprana), "fechaEntregaMaxima": str(temprana + dt.timedelta(days=30))}


def confirmar(P):
    b, cli = P.json(), E["clientes"][P.cuenta["clienteId"]]
    codigo_http, cuerpo = colocar(P, cli, b.get("lineas"), b.get("claveIdempotencia"),
                                  fecha_pedida=b.get("fechaEntrega"), con_fecha=True)
    if codigo_http == 201:
        E["carritos"].pop(cli["id"], None)
    return codigo_http, cuerpo


# ---------- cartera ----------

def cliente_propio(P, cid):
    cli = E["clientes"].get(cid)
    if not cli:
        falla(404, "cliente_no_encontrado")
    if cli["vendedor"] != P.cuenta["email"]:
        falla(403, "cliente_ajeno")
    return cli


def clientes(P):
    propios = sorted((c for c in E["clientes"].values() if c["vendedor"] == P.cuenta["email"]),
                     key=lambda c: K.plano(c["nombre"]))
    return 200, [{"id": c["id"], "nombre": c["nombre"], "documento": c["documento"], "cxcPesos": c["cxc"],
                  "paisCodigo": c["pais"], "ciudad": c["ciudad"], "tipo": P.t(c["tipo"])} for c in propios]


def cliente(P, cid):
    c = cliente_propio(P, int(cid))
    suyas = sorted((v for v in E["visitas"].values() if v["clienteId"] == c["id"] and v["vendedor"] == P.cuenta["email"]),
                   key=lambda v: (v["fecha"], v["hora"]), reverse=True)
    return 200, {"id": c["id"], "nombre": c["nombre"], "tipo": P.t(c["tipo"]), "ciudad": c["ciudad"],
                 "telefono": c["telefono"], "direccion": c["direccion"],
                 "visitas": [{"id": v["id"], "fecha": str(v["fecha"]), "horaInicio": v["hora"], "estadoCodigo": v["estado"]}
                             for v in suyas]}


# ---------- visitas ----------

def resumen_visita(v):
    return {"id": v["id"], "clienteId": v["clienteId"], "cliente": E["clientes"][v["clienteId"]]["nombre"],
            "estadoCodigo": v["estado"], "fecha": str(v["fecha"]), "horaInicio": v["hora"], "horaFin": v["fin"]}


def detalle_visita(v):
    return {**resumen_visita(v), "direccion": E["clientes"][v["clienteId"]]["direccion"], "registradaEn": v["registradaEn"],
            "contacto": v["contacto"], "hallazgos": v["hallazgos"], "sugerencias": v["sugerencias"],
            "sinUbicacion": v["registradaEn"] is not None and v["lat"] is None, "latitud": v["lat"], "longitud": v["lng"],
            "evidencias": [{"id": e["id"], "duracionSegundos": e["duracionSegundos"]} for e in v["evidencias"]]}


def de_la_cuenta(P, v):
    c = P.cuenta
    return v["clienteId"] == c["clienteId"] if c["rol"] == "cliente" else v["vendedor"] == c["email"]


def visita_de(P, vid):
    v = E["visitas"].get(int(vid))
    if not v:
        falla(404, "visita_no_encontrada")
    if not de_la_cuenta(P, v):
        falla(403, "visita_ajena")
    return v


def visitas(P):
    suyas = sorted((v for v in E["visitas"].values() if de_la_cuenta(P, v)), key=lambda v: (v["fecha"], v["hora"]))
    return 200, [resumen_visita(v) for v in suyas]


def visita(P, vid):
    return 200, detalle_visita(visita_de(P, vid))


def agendar(P):
    b = P.json()
    cli = cliente_propio(P, entero(b.get("clienteId")))
    dia, hora = fecha(b.get("fecha")), texto(b.get("hora"))
    if not re.fullmatch(r"([01]\d|2[0-3]):[0-5]\d", hora):
        falla(400)
    if dia < hoy():
        falla(400, "fecha_pasada")
    vid = max(E["visitas"]) + 1
    E["visitas"][vid] = v = nueva_visita(vid, P.cuenta["email"], cli["id"], dia, hora)
    return 201, detalle_visita(v)


def registrar(P, vid):
    v, b = visita_de(P, vid), P.json()
    if v["estado"] in ("realizada", "cancelada"):
        falla(409, "visita_cerrada")
    if v["fecha"] > hoy():
        falla(400, "visita_futura")
    contacto, hallazgos = texto(b.get("nombreContacto"), 2), texto(b.get("hallazgos"))
    sugerencias, lat, lng = b.get("sugerencias"), b.get("latitud"), b.get("longitud")
    if sugerencias is not None and not isinstance(sugerencias, str):
        falla(400)
    if (lat is None) != (lng is None):
        falla(400)
    if lat is not None:
        if any(isinstance(x, bool) or not isinstance(x, (int, float)) for x in (lat, lng)) or abs(lat) > 90 or abs(lng) > 180:
            falla(400)
    v.update(estado="realizada", contacto=contacto, hallazgos=hallazgos, sugerencias=(sugerencias or "").strip() or None,
             lat=lat, lng=lng, registradaEn=iso(dt.datetime.now()))
    return 200, detalle_visita(v)


def cancelar(P, vid):
    v = visita_de(P, vid)
    if v["estado"] not in ("pendiente", "agendada"):
        falla(409, "visita_cerrada")
    v["estado"] = "cancelada"
    return 200, detalle_visita(v)


def ruta(P, dia):
    dia = fecha(dia)
    suyas = sorted((v for v in E["visitas"].values() if v["vendedor"] == P.cuenta["email"] and v["fecha"] == dia
                    and v["estado"] not in ("cancelada", "reprogramada")), key=lambda v: v["hora"])
    paradas, previa, total_min, total_m = [], None, 0, 0
    for orden, v in enumerate(suyas, 1):
        c = E["clientes"][v["clienteId"]]
        punto = (c["lat"], c["lng"]) if c["lat"] is not None else None
        tramo = None
        if previa and previa[0] and punto:
            minutos, metros = K.tramo(previa[0], punto)
            espera = dt.datetime.combine(dia, dt.time.fromisoformat(v["hora"])) - dt.datetime.combine(
                dia, dt.time.fromisoformat(previa[1]))
            holgura = int(espera.total_seconds() // 60) - minutos
            tramo = {"minutos": minutos, "metros": metros, "holgura": holgura}
            total_min, total_m = total_min + minutos, total_m + metros
        paradas.append({"id": v["id"], "orden": orden, "cliente": c["nombre"], "horaInicio": v["hora"], "horaFin": v["fin"],
                        "estadoCodigo": v["estado"], "direccion": c["direccion"], "latitud": c["lat"], "longitud": c["lng"],
                        "desplazamiento": tramo})
        previa = (punto, v["fin"])
    puntos = [(p["latitud"], p["longitud"]) for p in paradas if p["latitud"] is not None]
    return 200, {"paradas": paradas, "polilinea": K.polilinea(puntos) if len(puntos) > 1 else None,
                 "fuente": "linea_recta", "totalMinutos": total_min, "totalMetros": total_m}


def recomendaciones(P, vid):
    """Complementarias: lo que otros clientes piden junto con lo que este compra. Alternativas: lo de la
    misma categoría con existencias para lo que este compra y está agotado en su país."""
    v = visita_de(P, vid)
    cli = E["clientes"][v["clienteId"]]
    pais = cli["pais"]
    comprados = {pid for p in E["pedidos"].values() if p["clienteId"] == cli["id"] for pid, _, _ in p["lineas"]}
    categorias = {E["productos"][pid]["categoria"] for pid in comprados}
    juntos = {}
    for p in E["pedidos"].values():
        ids = {pid for pid, _, _ in p["lineas"]}
        for q in ids - comprados:
            for base in ids & comprados:
                juntos.setdefault(q, {}).setdefault(base, 0)
                juntos[q][base] += 1
    hay = lambda pid: producto_en(pid, pais) and E["productos"][pid]["stock"].get(pais, 0) > 0
    fila = lambda pr, tipo, motivos, reemplaza=None: {
        "productoId": pr["id"], "nombre": pr["nombre"], "referencia": pr["sku"], "categoria": pr["categoria"],
        "disponibles": pr["stock"][pais], "tipo": tipo, "reemplazaA": reemplaza, "motivos": motivos}
    salida = []
    for q in sorted((q for q in juntos if hay(q)), key=lambda q: -sum(juntos[q].values()))[:3]:
        base, veces = max(juntos[q].items(), key=lambda kv: kv[1])
        pr = E["productos"][q]
        motivos = [{"codigo": "comprado_junto", "explicacion": P.t("comprado_junto", E["productos"][base]["nombre"], veces)}]
        if pr["categoria"] in categorias:
            motivos.append({"codigo": "categoria_habitual", "explicacion": P.t("categoria_habitual", pr["categoria"])})
        salida.append(fila(pr, "complementaria", motivos))
    for pid in sorted(comprados):
        agotado = E["productos"][pid]
        if producto_en(pid, pais) and agotado["stock"].get(pais, 0) <= 0:
            ya = {r["productoId"] for r in salida}
            parecidos = [q for q in E["productos"] if q != pid and q not in ya and hay(q)
                         and E["productos"][q]["categoria"] == agotado["categoria"]]
            for q in sorted(parecidos, key=lambda q: -E["productos"][q]["stock"][pais])[:2]:
                salida.append(fila(E["productos"][q], "alternativo", [
                    {"codigo": "sin_existencias", "explicacion": P.t("sin_existencias", agotado["nombre"], PAISES[pais][2])},
                    {"codigo": "misma_categoria", "explicacion": P.t("misma_categoria", agotado["categoria"])}],
                    {"nombre": agotado["nombre"]}))
    return 200, salida


def subir_video(P, vid):
    v = visita_de(P, vid)
    partes = K.partes_multipart(P.cabeceras.get("Content-Type"), P.crudo or b"")
    clave_v = (partes.get("clave") or (None, b""))[1].decode("utf-8", "replace").strip()
    if not clave_v or "video" not in partes:
        falla(400)
    previa = next((e for e in v["evidencias"] if e["clave"] == clave_v), None)
    if previa:
        return 200, {"id": previa["id"], "duracionSegundos": previa["duracionSegundos"]}
    if v["estado"] in ("cancelada", "reprogramada"):
        falla(409, "visita_cerrada")
    if v["fecha"] > hoy():
        falla(400, "visita_futura")
    if len(v["evidencias"]) >= MAX_EVIDENCIAS:
        falla(422, "demasiadas_evidencias")
    datos = partes["video"][1]
    if len(datos) > MAX_VIDEO:
        falla(413, "video_pesado")
    segundos = K.duracion_mp4(datos) or 0
    if segundos > MAX_SEGUNDOS:
        falla(422, "video_largo")
    E["evidencias"] += 1
    v["evidencias"].append({"id": E["evidencias"], "duracionSegundos": segundos, "clave": clave_v, "bytes": len(datos)})
    return 201, {"id": E["evidencias"], "duracionSegundos": segundos}


# ---------- entregas ----------

def fila_entrega(P, e):
    ant = e["anterior"]
    return {"id": e["id"], "pedidoId": e["pedidoId"], "estadoCodigo": e["estado"], "estado": P.t(e["estado"]),
            "fechaProgramada": e["fecha"], "placa": e["placa"],
            "anterior": ant and {**ant, "estado": P.t(ant["estadoCodigo"])}}


def entregas_propias(P):
    avanzar()
    return [e for e in E["entregas"].values() if E["pedidos"][e["pedidoId"]]["clienteId"] == P.cuenta["clienteId"]]


def entregas(P):
    return 200, [fila_entrega(P, e) for e in sorted(entregas_propias(P), key=lambda e: e["fecha"], reverse=True)]


def seguimiento(P, eid):
    e = next((e for e in entregas_propias(P) if e["id"] == int(eid)), None)
    if not e:
        falla(404, "entrega_no_encontrada")
    cli = E["clientes"][P.cuenta["clienteId"]]
    vehiculo, llega = None, e["fecha"] if e["estado"] == "programada" else None
    if e["estado"] == "en_transito":
        ahora, fin = dt.datetime.now().astimezone(), llegada(e)
        f = min(1.0, (ahora - e["salida"]) / (fin - e["salida"]))
        (la0, lo0), la1, lo1 = PAISES[cli["pais"]][4], cli["lat"], cli["lng"]
        vehiculo = {"placa": e["placa"], "posicion": {"latitud": round(la0 + (la1 - la0) * f, 6),
                                                      "longitud": round(lo0 + (lo1 - lo0) * f, 6), "fecha": iso(ahora)}}
        llega = iso(fin)
    elif e["estado"] == "programada" and e["placa"]:
        vehiculo = {"placa": e["placa"], "posicion": None}
    return 200, {"id": e["id"], "pedidoId": e["pedidoId"], "estadoCodigo": e["estado"], "estado": P.t(e["estado"]),
                 "vehiculo": vehiculo, "llegadaEstimada": llega, "fechaProgramada": e["fecha"],
                 "destino": {"cliente": cli["nombre"], "direccion": cli["direccion"], "ciudad": cli["ciudad"],
                             "latitud": cli["lat"], "longitud": cli["lng"]}}


# ---------- registro y versión ----------

def opciones(P):
    return 200, {"tipos": [{"codigo": t, "nombre": P.t(t)} for t in TIPOS],
                 "paises": [{"codigo": p, "nombre": P.t(p)} for p in PAISES]}


def registrar_cliente(P):
    b = P.json()
    nombre, pais, ident, tipo, responsable, email, clave_n = (texto(b.get(k)) for k in (
        "nombre", "paisCodigo", "identificacion", "tipoClienteCodigo", "responsable", "email", "clave"))
    email = email.lower()
    if pais not in PAISES or tipo not in TIPOS or not EMAIL.match(email) or len(email) > 200 or not K.clave_fuerte(clave_n):
        falla(400)
    norma = lambda s: re.sub(r"[^0-9A-Z]", "", s.upper())
    if any(c["pais"] == pais and norma(c["identificacion"]) == norma(ident) for c in E["clientes"].values()):
        falla(409, "identificacion_registrada")
    if email in E["cuentas"]:
        falla(409, "email_registrado")
    vendedor = next(c["email"] for c in E["cuentas"].values() if c["rol"] == "vendedor" and c["activa"] and pais in c["paises"])
    cid = max(E["clientes"]) + 1
    E["clientes"][cid] = nuevo_cliente(cid, nombre, pais, tipo, ident, vendedor)
    E["cuentas"][email] = cuenta(email, clave_n, "cliente", responsable, cliente_id=cid)
    return 201, {"email": email}


def version(P):
    return 200, {"api": "suplente-1.0", "database": "memoria"}


RUTAS = [
    ("POST", r"/auth/login", login, None), ("POST", r"/auth/codigo", codigo, "paso"), ("POST", r"/auth/clave", clave, "paso"),
    ("GET", r"/auth/menus", menus, "sesion"), ("POST", r"/auth/logout", logout, "paso"),
    ("GET", r"/productos", buscar, "*"), ("GET", r"/productos/(\d+)", producto, "*"),
    ("GET", r"/pedidos", pedidos, "*"), ("POST", r"/pedidos", crear_pedido, "vendedor"), ("GET", r"/pedidos/(\d+)", pedido, "*"),
    ("GET", r"/clientes", clientes, "vendedor"), ("GET", r"/clientes/(\d+)", cliente, "vendedor"),
    ("GET", r"/visitas", visitas, "*"), ("POST", r"/visitas", agendar, "vendedor"), ("GET", r"/visitas/(\d+)", visita, "*"),
    ("POST", r"/visitas/(\d+)/resultado", registrar, "vendedor"), ("POST", r"/visitas/(\d+)/cancelar", cancelar, "vendedor"),
    ("GET", r"/visitas/(\d+)/recomendaciones", recomendaciones, "vendedor"),
    ("POST", r"/visitas/(\d+)/videos", subir_video, "vendedor"), ("GET", r"/rutas/([^/]+)", ruta, "vendedor"),
    ("GET", r"/entregas", entregas, "cliente"), ("GET", r"/entregas/(\d+)/seguimiento", seguimiento, "cliente"),
    ("GET", r"/carrito", carrito, "cliente"), ("POST", r"/carrito/confirmar", confirmar, "cliente"),
    ("GET", r"/registro/opciones", opciones, None), ("POST", r"/registro", registrar_cliente, None),
    ("GET", r"/version", version, None),
]


class Manejador(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.atender("GET")

    def do_POST(self):
        self.atender("POST")

    def atender(self, metodo):
        url = urlsplit(self.path)
        largo = int(self.headers.get("Content-Length") or 0)
        if largo > MAX_VIDEO + 2 ** 20:
            # Se lee y se descarta, para que el cliente reciba la respuesta y no un corte.
            while largo > 0:
                trozo = self.rfile.read(min(largo, 2 ** 20))
                if not trozo:
                    break
                largo -= len(trozo)
            return self.responder(413, {"motivo": "video_pesado"})
        P = Peticion(metodo, url, self.headers, self.rfile.read(largo) if largo else b"")
        try:
            encontradas = [(m, h, n, re.fullmatch(r, P.ruta)) for m, r, h, n in RUTAS]
            encontradas = [x for x in encontradas if x[3]]
            if not encontradas:
                falla(404, "no_encontrado")
            elegida = next((x for x in encontradas if x[0] == metodo), None)
            if not elegida:
                falla(405, "metodo_no_permitido")
            _, manejar, nivel, m = elegida
            with CERROJO:
                if nivel:
                    autenticar(P, nivel)
                codigo_http, cuerpo = manejar(P, *m.groups())
        except Falla as f:
            codigo_http, cuerpo = f.codigo, f.cuerpo
        self.responder(codigo_http, cuerpo)

    def responder(self, codigo_http, cuerpo):
        datos = b"" if cuerpo is None else json.dumps(cuerpo, ensure_ascii=False).encode()
        self.send_response(codigo_http)
        if datos:
            self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)


def main():
    a = argparse.ArgumentParser(description="Stand-in backend for trying the app (loopback only).")
    a.add_argument("--port", type=int, default=8080)
    a.add_argument("--totp", metavar="SECRETO_O_EMAIL", help="print the current TOTP code and exit")
    a.add_argument("--vida-sesion", type=int, metavar="SEGUNDOS", help="session lifetime (default 8 h)")
    args = a.parse_args()
    if args.totp:
        secreto = args.totp
        if "@" in secreto:
            secreto = (sembrar()["cuentas"].get(secreto.lower()) or {}).get("secreto")
            if not secreto:
                sys.exit("no seeded TOTP secret for that account")
        print(K.totp(secreto))
        return
    if args.vida_sesion:
        VIDA["sesion"] = args.vida_sesion
    E.update(sembrar())
    servidor = ThreadingHTTPServer(("127.0.0.1", args.port), Manejador)
    print(f"backend stand-in on http://127.0.0.1:{args.port}/", flush=True)
    try:
        servidor.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
