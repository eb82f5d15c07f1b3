/*
 * Models one order's detail screen as loading, an error given by a string resource id, or the
 * loaded order.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto

/** Estado del detalle de un pedido. */
sealed class EstadoPedido {
    object Cargando : EstadoPedido()
    data class Error(@StringRes val mensajeResId: Int) : EstadoPedido()
    data class Listo(val pedido: DetallePedidoDto) : EstadoPedido()
}
