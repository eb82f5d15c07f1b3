/*
 * The body that creates a seller's order for a client, optionally tied to a visit, with a key that
 * makes a repeated send create the order only once.
 */
package com.weltaza.medisupply.mobile.data.models

/** Pedido nuevo que se envía a `pedidos`. */
data class CrearPedidoDto(
    val clienteId: Int,
    val visitaId: Int?,
    val claveIdempotencia: String,
    val lineas: List<LineaNuevaDto>,
)
