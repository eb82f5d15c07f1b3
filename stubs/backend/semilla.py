"""Stand-in for the app's backend, for trying the app here: seed data and labels.

`sembrar()` builds the in-memory tables (accounts, clients, products, visits, orders, deliveries,
saved carts) around the real current date, so that today's agenda and route, yesterday's pending
visit and the delivery in transit always exist. `TEXTOS` holds the labels the backend sends
already translated (es, en, pt, by Accept-Language).
"""
import datetime as dt

from calculos import hash_clave

# código: (es, en, pt)
TEXTOS = {
    # etapas del pedido vistas por el vendedor (estado) y por el cliente (etapa)
    "recibido": ("Recibido", "Received", "Recebido"),
    "en_preparacion": ("En alistamiento", "Being prepared", "Em separação"),
    "en_camino": ("Despachado", "Dispatched", "Despachado"),
    "entregado": ("Entregado", "Delivered", "Entregue"),
    "retenido": ("Retenido", "On hold", "Retido"),
    "etapa.recibido": ("Pedido recibido", "Order received", "Pedido recebido"),
    "etapa.en_preparacion": ("Preparando tu pedido", "Preparing your order", "Preparando seu pedido"),
    "etapa.en_camino": ("En camino", "On the way", "A caminho"),
    "etapa.entregado": ("Entregado", "Delivered", "Entregue"),
    "etapa.retenido": ("En espera de existencias", "Waiting for stock", "Aguardando estoque"),
    # entregas
    "programada": ("Programada", "Scheduled", "Agendada"),
    "en_transito": ("En tránsito", "In transit", "Em trânsito"),
    "entregada": ("Entregada", "Delivered", "Entregue"),
    "no_realizada": ("No realizada", "Not made", "Não realizada"),
    "rechazada": ("Rechazada", "Refused", "Recusada"),
    "cancelada": ("Cancelada", "Cancelled", "Cancelada"),
    # tipos de cliente
    "hospital": ("Hospital", "Hospital", "Hospital"),
    "clinica": ("Clínica", "Clinic", "Clínica"),
    "farmacia": ("Farmacia", "Pharmacy", "Farmácia"),
    "laboratorio": ("Laboratorio", "Laboratory", "Laboratório"),
    "centro_salud": ("Centro de salud", "Health centre", "Centro de saúde"),
    # países
    "CO": ("Colombia", "Colombia", "Colômbia"),
    "MX": ("México", "Mexico", "México"),
    "PE": ("Perú", "Peru", "Peru"),
    "EC": ("Ecuador", "Ecuador", "Equador"),
    # motivos de las recomendaciones ({0}, {1}: nombres o cifras)
    "comprado_junto": ("Pedidos que lo llevan junto con {0}: {1}", "Orders that carry it with {0}: {1}",
                       "Pedidos que o levam junto com {0}: {1}"),
    "categoria_habitual": ("El cliente compra a menudo {0}", "The client often buys {0}", "O cliente compra com frequência {0}"),
    "sin_existencias": ("{0} no tiene existencias en {1}", "{0} is out of stock in {1}", "{0} está sem estoque em {1}"),
    "misma_categoria": ("Misma categoría: {0}", "Same category: {0}", "Mesma categoria: {0}"),
}

# código: moneda, norma sanitaria, bodega, centro, (lat, lng) de la bodega, prefijo del documento, tasa desde USD
PAISES = {
    "CO": ("COP", "INVIMA", "Bodega Montevideo", "Bogotá", (4.6401, -74.1153), "NIT", 4000),
    "MX": ("MXN", "COFEPRIS", "Bodega Vallejo", "Ciudad de México", (19.4880, -99.1560), "RFC", 17),
    "PE": ("PEN", "DIGEMID", "Almacén Callao", "Lima", (-12.0500, -77.1180), "RUC", 3.7),
    "EC": ("USD", "ARCSA", "Bodega Carcelén", "Quito", (-0.0950, -78.4700), "RUC", 1),
}
ETAPAS = ["recibido", "en_preparacion", "en_camino", "entregado"]
TIPOS = ["hospital", "clinica", "farmacia", "laboratorio", "centro_salud"]

VENDEDOR, VENDEDORA, CLIENTE, FARMACIA = (
    "vendedor@medisupply.example", "vendedora.mx@medisupply.example",
    "compras@clinicasanrafael.example", "farmacia@boticadelsur.example")

MENUS = {
    "vendedor": [("ventas", "/seller/pedidos", "mobile"), ("clientes", "/seller/clientes", "mobile"),
                 ("visitas", "/seller/visitas", "mobile"), ("rutas", "/seller/rutas", "mobile")],
    "cliente": [("pedidos", "/client/pedidos", "mobile"), ("entregas", "/client/entregas", "mobile"),
                ("visitas", "/client/visitas", "mobile")],
    "admin": [("inventario", "/admin/inventario", "web"), ("usuarios", "/admin/usuarios", "web")],
}


def visita(vid, vendedor, cliente_id, fecha, hora, estado="agendada"):
    fin = (dt.datetime.combine(fecha, dt.time.fromisoformat(hora)) + dt.timedelta(hours=1)).strftime("%H:%M")
    return {"id": vid, "vendedor": vendedor, "clienteId": cliente_id, "fecha": fecha, "hora": hora, "fin": fin,
            "estado": estado, "registradaEn": None, "contacto": None, "hallazgos": None, "sugerencias": None,
            "lat": None, "lng": None, "evidencias": []}


def cliente(cid, nombre, pais, tipo, ident, vendedor, ciudad=None, direccion=None, telefono=None, lat=None, lng=None, cxc=0):
    return {"id": cid, "nombre": nombre, "pais": pais, "tipo": tipo, "ciudad": ciudad, "direccion": direccion,
            "telefono": telefono, "lat": lat, "lng": lng, "documento": f"{PAISES[pais][5]} {ident}",
            "identificacion": ident, "vendedor": vendedor, "cxc": cxc}


def cuenta(email, clave, rol, nombre, secreto=None, cliente_id=None, paises=(), cambiar=False, activa=True):
    sal, resumen = hash_clave(clave)
    return {"email": email, "sal": sal, "resumen": resumen, "rol": rol, "nombre": nombre, "secreto": secreto,
            "pendiente": None, "clienteId": cliente_id, "paises": list(paises), "cambiar": cambiar, "activa": activa}


# (nombre, país, tipo, ciudad, dirección, teléfono, lat, lng, documento, vendedor, cxc)
CLIENTES = [
    ("Clínica San Rafael", "CO", "clinica", "Bogotá", "Calle 127 # 19-45", "+57 601 555 0101", 4.7020, -74.0470,
     "900.123.456-7", VENDEDOR, 18_450_000),
    ("Hospital Nuestra Señora de Belén", "CO", "hospital", "Bogotá", "Carrera 13 # 56-20", "+57 601 555 0102",
     4.6520, -74.0610, "860.555.301-2", VENDEDOR, 42_100_000),
    ("Droguería La Esperanza", "CO", "farmacia", "Medellín", "Calle 50 # 46-36", "+57 604 555 0103", 6.2476, -75.5658,
     "811.022.987-1", VENDEDOR, 3_200_000),
    ("Laboratorio Clínico Núñez", "CO", "laboratorio", "Bogotá", "Autopista Sur # 68-10", "+57 601 555 0104",
     4.5760, -74.1320, "901.440.118-5", VENDEDOR, 0),
    ("Clínica Santa Inés", "EC", "clinica", "Quito", "Av. 6 de Diciembre N34-120", "+593 2 555 0105", -0.1830,
     -78.4800, "1790012345001", VENDEDOR, 7_800_000),
    ("Sanatorio Nuestra Señora de Guadalupe", "MX", "hospital", "Ciudad de México", "Av. Insurgentes Sur 1605",
     "+52 55 5555 0106", 19.3600, -99.1830, "SNG910101AB1", VENDEDORA, 25_300_000),
    ("Clínica Médica Peñasco", "MX", "clinica", "Ciudad de México", "Calz. de Tlalpan 2230", "+52 55 5555 0107",
     19.3480, -99.1420, "CMP050505XY2", VENDEDORA, 5_150_000),
    ("Botica del Sur", "PE", "farmacia", "Lima", "Av. Arequipa 2450, Lince", "+51 1 555 0108", -12.0870, -77.0350,
     "20123456789", VENDEDORA, 1_900_000),
    ("Policlínico Señor de Luren", "PE", "centro_salud", "Ica", "Av. San Martín 1010", "+51 56 555 0109", -14.0680,
     -75.7280, "20456789123", VENDEDORA, 640_000),
]

# (nombre, sku, categoría, fabricante, proveedores, precio USD, días de alistamiento, descripción,
#  existencias en CO, MX, PE y EC, países sin precio, países sin registro)
PRODUCTOS = [
    ("Guantes de nitrilo talla M (caja x100)", "GNT-M-100", "Protección", "Dermatex Andina", ["Suministros Quirúrgicos del Valle"],
     9.5, 1, "Guantes de examen sin polvo, ambidiestros.", (480, 300, 150, 120), (), ()),
    ("Guantes de látex estériles talla 7½ (par)", "GLE-75", "Protección", "Dermatex Andina", ["Suministros Quirúrgicos del Valle"],
     0.85, 1, "Guantes quirúrgicos estériles con puño largo.", (900, 600, 400, 200), (), ()),
    ("Gasa estéril 10×10 cm (sobre x10)", "GAS-1010", "Curación", "Algodonera del Pacífico", ["Distribuidora Médica Ñandú"],
     1.2, 1, "Gasa de algodón 100 %, doce capas.", (1200, 800, 500, 300), (), ()),
    ("Apósito transparente adhesivo 6×7 cm", "APT-0607", "Curación", "Algodonera del Pacífico", ["Distribuidora Médica Ñandú"],
     0.6, 1, None, (700, 400, 250, 100), (), ()),
    ("Jeringa desechable 5 mL con aguja 21G (caja x100)", "JER-5-21", "Inyectología", "Inyectables de Occidente",
     ["Suministros Quirúrgicos del Valle", "Médica Integral S.A.S."], 14.0, 1, "Luer lock, graduada cada 0,2 mL.",
     (260, 200, 90, 60), (), ()),
    ("Catéter intravenoso 20G (caja x50)", "CAT-20G", "Inyectología", "Inyectables de Occidente", ["Médica Integral S.A.S."],
     32.0, 3, "Con cámara de reflujo y alas de fijación.", (8, 120, 40, 25), (), ()),
    ("Solución salina 0,9 % 500 mL", "SSN-500", "Soluciones", "Laboratorios Cóndor", ["Farmacéutica Andina Ltda."],
     1.6, 2, "Cloruro de sodio isotónico en bolsa flexible.", (1500, 900, 600, 400), (), ()),
    ("Alcohol antiséptico 70 % 1 L", "ALC-70-1L", "Antisépticos", "Laboratorios Cóndor", ["Farmacéutica Andina Ltda."],
     3.4, 1, None, (350, 220, 180, 90), (), ()),
    ("Clorhexidina al 2 % 500 mL", "CLX-2-500", "Antisépticos", "Laboratorios Cóndor", ["Farmacéutica Andina Ltda."],
     6.9, 2, "Solución jabonosa para lavado quirúrgico.", (140, 100, 60, 0), (), ("EC",)),
    ("Mascarilla quirúrgica tricapa (caja x50)", "MAS-3C-50", "Protección", "Dermatex Andina", ["Médica Integral S.A.S."],
     4.2, 1, "Con elástico y clip nasal.", (640, 500, 300, 150), (), ()),
    ("Respirador N95 (caja x20)", "RES-N95-20", "Protección", "Dermatex Andina", ["Médica Integral S.A.S."],
     18.5, 2, "Eficiencia de filtración del 95 %.", (0, 80, 30, 20), (), ()),
    ("Termómetro digital de axila", "TER-DIG", "Diagnóstico", "Precisión Médica del Bajío", ["Equipos Clínicos Núñez"],
     5.8, 3, "Lectura en 10 s con alarma de fiebre.", (75, 60, 35, 15), ("PE",), ()),
]


def iso(momento):
    """Instante ISO-8601 en UTC con Z, como lo lee Instant.parse."""
    return momento.astimezone(dt.timezone.utc).replace(microsecond=0).strftime("%Y-%m-%dT%H:%M:%SZ")


def local(fecha, hora):
    """Momento de [fecha] a la [hora] "HH:MM" en la zona del servidor."""
    return dt.datetime.combine(fecha, dt.time.fromisoformat(hora)).astimezone()


def sembrar():
    hoy, ahora = dt.date.today(), dt.datetime.now().astimezone()
    dia = lambda n: hoy + dt.timedelta(days=n)
    E = {"cuentas": {}, "sesiones": {}, "clientes": {}, "productos": {}, "visitas": {}, "pedidos": {},
         "entregas": {}, "carritos": {}, "idempotencia": {}, "evidencias": 0, "arranque": ahora}
    for c in (
        cuenta(VENDEDOR, "Ventas2024", "vendedor", "Andrés Peña", "MZXW6YTBOJRGC4TRMVZXI5DFON2GK43U", paises=("CO", "EC")),
        cuenta(VENDEDORA, "Ventas2024", "vendedor", "María José Núñez", paises=("MX", "PE")),
        cuenta(CLIENTE, "Compras2024", "cliente", "Lucía Gómez", "NBSWY3DPEB3W64TMMQQGC3DMEBTG64TN", cliente_id=1),
        cuenta(FARMACIA, "Temporal1", "cliente", "Óscar Quispe", cliente_id=8, cambiar=True),
        cuenta("suspendido@medisupply.example", "Ventas2024", "vendedor", "Cuenta suspendida", activa=False),
        cuenta("admin@medisupply.example", "Admin2024", "admin", "Administración", "ONSWG4TFORZWK5DTMVRXEZLUEBQWIYLE"),
    ):
        E["cuentas"][c["email"]] = c
    for i, (nombre, pais, tipo, ciudad, direc, tel, lat, lng, doc, vend, cxc) in enumerate(CLIENTES, 1):
        E["clientes"][i] = cliente(i, nombre, pais, tipo, doc, vend, ciudad, direc, tel, lat, lng, cxc)
    for i, (nombre, sku, cat, fab, prov, usd, dias, desc, stock, sin_precio, sin_registro) in enumerate(PRODUCTOS, 1):
        precios = {p: round(usd * PAISES[p][6], 0 if p == "CO" else 2) for p in PAISES if p not in sin_precio}
        registros = {p: [(PAISES[p][1], f"{PAISES[p][1]}-{2019 + i % 5}M-{100200 + 37 * i}", str(dia(365 + 41 * i)))]
                     for p in PAISES if p not in sin_registro}
        E["productos"][i] = {"id": i, "nombre": nombre, "sku": sku, "categoria": cat, "fabricante": fab, "proveedores": prov,
                             "descripcion": desc, "dias": dias, "stock": dict(zip(PAISES, stock)), "precios": precios,
                             "registros": registros, "actualizado": iso(ahora - dt.timedelta(days=3 + i))}
    # (vendedor, cliente, día relativo, hora, estado, resultado)
    visitas = [
        (VENDEDOR, 5, -2, "10:00", "realizada", ("Dra. Carmen Yánez", "Pidió muestras de clorhexidina.", None, (-0.1829, -78.4801))),
        (VENDEDOR, 3, -1, "14:00", "pendiente", None),
        (VENDEDOR, 2, -1, "16:00", "reprogramada", None),
        (VENDEDOR, 1, 0, "08:00", "agendada", None),
        (VENDEDOR, 2, 0, "09:30", "agendada", None),
        (VENDEDOR, 4, 0, "10:45", "agendada", None),
        (VENDEDOR, 1, 1, "15:00", "agendada", None),
        (VENDEDOR, 3, 2, "11:00", "cancelada", None),
        (VENDEDOR, 5, 3, "09:00", "agendada", None),
        (VENDEDORA, 6, 0, "09:00", "agendada", None),
        (VENDEDORA, 7, 0, "11:30", "agendada", None),
        (VENDEDORA, 8, 1, "10:00", "agendada", None),
    ]
    for i, (vend, cli, d, hora, estado, res) in enumerate(visitas, 1):
        v = visita(i, vend, cli, dia(d), hora, estado)
        if res:
            v.update(contacto=res[0], hallazgos=res[1], sugerencias=res[2], lat=res[3][0], lng=res[3][1],
                     registradaEn=iso(local(dia(d), v["fin"])))
            E["evidencias"] += 1
            v["evidencias"].append({"id": E["evidencias"], "duracionSegundos": 42, "clave": f"semilla-{i}"})
        E["visitas"][i] = v
    # (cliente, vendedor, días atrás, etapas alcanzadas o "retenido", líneas, motivo, entrega)
    pedidos = [
        (1, VENDEDOR, 12, 4, [(1, 10), (3, 40), (8, 6)], None, "entregada"),
        (1, None, 2, 3, [(7, 60), (3, 20)], None, "en_transito"),
        (1, VENDEDOR, 4, 2, [(5, 4), (6, 2), (1, 5)], None, "reprogramada"),
        (1, VENDEDOR, 1, "retenido", [(11, 10)], "sin_existencias", None),
        (1, None, 0, 1, [(10, 12), (9, 3)], None, "programada"),
        (2, VENDEDOR, 6, 4, [(1, 20), (3, 100), (4, 50)], None, "entregada"),
        (3, VENDEDOR, 9, 4, [(1, 4), (4, 30), (8, 10)], None, "entregada"),
        (5, VENDEDOR, 15, 4, [(3, 30), (4, 20), (2, 40)], None, "entregada"),
        (6, VENDEDORA, 5, 4, [(5, 6), (6, 3), (7, 40)], None, "entregada"),
        (8, VENDEDORA, 3, 2, [(10, 8), (12, 2)], None, "programada"),
    ]
    placas = iter(["KZT-482", "JHX-915", "PBQ-307", "MXA-221", "LIM-604", "QTO-118", "GYE-552", "BOG-730", "CUN-946", "MDE-385"])
    for i, (cli, vend, atras, etapas, lineas, motivo, entrega) in enumerate(pedidos, 1001):
        etapas = ["recibido", "retenido"] if etapas == "retenido" else ETAPAS[:etapas]
        pais, creado = E["clientes"][cli]["pais"], ahora - dt.timedelta(days=atras, hours=2)
        p = {"id": i, "clienteId": cli, "vendedor": vend, "visitaId": None, "moneda": PAISES[pais][0], "motivo": motivo,
             "lineas": [(pid, n, E["productos"][pid]["precios"].get(pais)) for pid, n in lineas], "creado": iso(creado),
             "etapas": [(e, iso(creado + dt.timedelta(hours=20 * k))) for k, e in enumerate(etapas)], "fechaEntrega": None}
        E["pedidos"][i] = p
        if entrega:
            prog = {"entregada": dia(-atras + 2), "en_transito": hoy, "reprogramada": dia(2), "programada": dia(3)}[entrega]
            prog += dt.timedelta(days=prog.weekday() == 6 and entrega != "en_transito")  # sin repartos en domingo
            p["fechaEntrega"] = str(prog)
            e = {"id": i - 500, "pedidoId": i, "estado": "programada" if entrega == "reprogramada" else entrega,
                 "fecha": iso(local(prog, "09:00")), "placa": next(placas), "anterior": None, "salida": None}
            if entrega == "reprogramada":
                e["anterior"] = {"fechaProgramada": iso(local(dia(-1), "09:00")), "estadoCodigo": "no_realizada",
                                 "observaciones": "Recepción cerrada a la llegada del vehículo."}
            if entrega == "en_transito":
                e["salida"] = ahora - dt.timedelta(minutes=15)
            E["entregas"][e["id"]] = e
    E["carritos"] = {1: [(1, 2), (3, 5), (7, 10)], 8: [(10, 3), (2, 20)]}
    return E
