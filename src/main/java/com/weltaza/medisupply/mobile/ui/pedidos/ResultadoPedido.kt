package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto
import com.weltaza.medisupply.mobile.data.models.FaltanteDto

/**
 * Resultado de crear el pedido desde el carrito.
 *
 * - [Creado]: con el cuerpo del pedido.
 * - [SinExistencias]: con la lista de faltantes.
 * - [Error]: con el recurso del mensaje a mostrar.
 */
sealed class ResultadoPedido {
    /** Pedido creado. */
    data class Creado(val pedido: DetallePedidoDto) : ResultadoPedido()

    /** Una o más líneas sin existencias suficientes. */
    data class SinExistencias(val faltantes: List<FaltanteDto>) : ResultadoPedido()

    /** Falla de red/servidor u otra no clasificada. */
    data class Error(
        @StringRes val mensajeResId: Int,
    ) : ResultadoPedido()
}
