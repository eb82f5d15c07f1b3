/*
 * Names the three tabs of the seller's bottom bar, so each screen tells the bar which one it is.
 */
package com.weltaza.medisupply.mobile.ui.seller

/** Pestañas de la barra inferior del vendedor. */
enum class PestanaVendedor {
    Pedidos,
    Clientes,
    Visitas,
}
