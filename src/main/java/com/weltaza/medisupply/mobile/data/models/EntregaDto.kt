/*
 * One delivery of the client institution's orders, with the previous delivery attempt when the
 * backend reports one.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Entrega de un pedido del cliente.
 *
 * @property estadoCodigo Código del estado (p. ej. `"en_transito"`); [estado] es su nombre.
 * @property fechaProgramada Instante ISO, si ya está programada.
 * @property placa Placa del camión, si ya tiene uno asignado.
 * @property anterior El intento anterior, si lo hubo.
 */
data class EntregaDto(
    val id: Int,
    val pedidoId: Int,
    val estadoCodigo: String,
    val estado: String,
    val fechaProgramada: String?,
    val placa: String?,
    val anterior: EntregaAnteriorDto?,
)

/** Intento anterior de una entrega. [fechaProgramada] es un instante ISO. */
data class EntregaAnteriorDto(
    val fechaProgramada: String?,
    val estadoCodigo: String,
    val estado: String,
    val observaciones: String?,
)
