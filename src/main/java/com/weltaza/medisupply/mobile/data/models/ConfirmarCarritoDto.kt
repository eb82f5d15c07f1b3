/*
 * The body that turns the client's cart into an order, with the delivery date asked for and a key
 * that makes a repeated send create the order only once.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Confirmación del carrito (`carrito/confirmar`).
 *
 * @property fechaEntrega Fecha ISO (`yyyy-MM-dd`) pedida, o `null` para la más temprana.
 */
data class ConfirmarCarritoDto(
    val lineas: List<LineaNuevaDto>,
    val fechaEntrega: String?,
    val claveIdempotencia: String,
)
