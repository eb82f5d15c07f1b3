/*
 * Models the orders list as exactly one of three states: loading, an error given by a string
 * resource id, or the list of order summaries.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.PedidoResumenDto

/** Estado de la lista de pedidos. */
sealed class EstadoPedidos {
    object Cargando : EstadoPedidos()
    data class Error(@StringRes val mensajeResId: Int) : EstadoPedidos()
    data class Lista(val pedidos: List<PedidoResumenDto>) : EstadoPedidos()
}
