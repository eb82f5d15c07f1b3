/*
 * One line of an order being sent: a product and how many units of it.
 */
package com.weltaza.medisupply.mobile.data.models

/** Línea de un pedido que se envía. */
data class LineaNuevaDto(
    val productoId: Int,
    val cantidad: Int,
)
