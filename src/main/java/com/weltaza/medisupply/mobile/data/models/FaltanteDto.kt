/*
 * One product an order asked for more of than there is in stock.
 */
package com.weltaza.medisupply.mobile.data.models

/** Faltante de existencias: se pidió [solicitado] y solo hay [disponible]. */
data class FaltanteDto(
    val productoId: Int,
    val solicitado: Int,
    val disponible: Int,
)
