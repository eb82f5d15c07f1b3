/*
 * One line of an existing order: the product, the quantity and its prices.
 */
package com.weltaza.medisupply.mobile.data.models

/** Línea de un pedido; los precios faltan si el producto no tiene precio. */
data class LineaPedidoDto(
    val productoId: Int,
    val producto: String,
    val cantidad: Int,
    val precioUnitario: Double?,
    val subtotal: Double?,
)
