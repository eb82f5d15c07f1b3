/*
 * The full detail of one order: client, state and stage, totals, the stages it went through and
 * its lines.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Detalle de un pedido.
 *
 * @property etapa Etapa actual, si la hay; si no, se muestra [estado].
 * @property motivo Motivo del estado (p. ej. `"sin_existencias"`), si lo hay.
 * @property fechaEntregaEstimada Fecha estimada de entrega, tal como llega.
 * @property visitaId La visita de la que salió el pedido, si salió de una.
 */
data class DetallePedidoDto(
    val id: Int,
    val cliente: String,
    val estado: String,
    val etapa: String?,
    val motivo: String?,
    val total: Double?,
    val monedaCodigo: String?,
    val fechaEntregaEstimada: String?,
    val visitaId: Int?,
    val etapas: List<EtapaPedidoDto>,
    val lineas: List<LineaPedidoDto>,
)
