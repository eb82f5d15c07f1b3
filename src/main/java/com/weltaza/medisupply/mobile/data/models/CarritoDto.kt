/*
 * The client institution's saved cart, with the window of delivery dates it can ask for.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Carrito guardado del cliente (`carrito`).
 *
 * @property fechaEntregaMasTemprana Fecha ISO (`yyyy-MM-dd`) de entrega más temprana.
 * @property fechaEntregaMaxima Fecha ISO (`yyyy-MM-dd`) de entrega más tardía que se puede pedir.
 */
data class CarritoDto(
    val cliente: String,
    val paisCodigo: String?,
    val lineas: List<LineaCarritoDto>,
    val fechaEntregaMasTemprana: String,
    val fechaEntregaMaxima: String,
)

/** Línea del carrito guardado. */
data class LineaCarritoDto(
    val productoId: Int,
    val cantidad: Int,
)
