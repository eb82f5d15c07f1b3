/*
 * The summary of one order shown in an orders list.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Resumen de un pedido.
 *
 * @property etapa Etapa actual, si la hay.
 * @property fecha Instante ISO de creación.
 */
data class PedidoResumenDto(
    val id: Int,
    val cliente: String,
    val estado: String,
    val etapa: String?,
    val total: Double?,
    val monedaCodigo: String?,
    val fecha: String,
)
