/*
 * One stage an order went through, with the instant it entered that stage.
 */
package com.weltaza.medisupply.mobile.data.models

/** Etapa de un pedido; [desde] es el instante ISO en que entró en ella. */
data class EtapaPedidoDto(
    val etapa: String,
    val desde: String,
)
