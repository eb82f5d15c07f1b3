/*
 * Names the three tabs of the client's bottom bar, so each screen tells the bar which one it is.
 */
package com.weltaza.medisupply.mobile.ui.client

/** Pestañas de la barra inferior del cliente. */
enum class PestanaCliente {
    Pedidos,
    Entregas,
    Visitas,
}
