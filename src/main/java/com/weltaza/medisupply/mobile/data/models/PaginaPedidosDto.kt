/*
 * A page of orders as the backend lists them.
 */
package com.weltaza.medisupply.mobile.data.models

/** Página de pedidos (`pedidos`). */
data class PaginaPedidosDto(
    val datos: List<PedidoResumenDto>,
)
