/*
 * Models the outcome of confirming an order as a closed set of cases, so a `when` over it can be
 * exhaustive, and each case carries only the data its screen needs.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto
import com.weltaza.medisupply.mobile.data.models.FaltanteDto

/**
 * Resultado de confirmar un pedido.
 *
 * - [Creado]: con el pedido creado.
 * - [SinExistencias]: con la lista de faltantes.
 * - [FechaImposible]: con la fecha más temprana posible.
 * - [Error]: con el recurso del mensaje a mostrar.
 * - [Vacio]: no había nada que confirmar.
 */
sealed class ResultadoConfirmacion {
    data class Creado(val pedido: DetallePedidoDto) : ResultadoConfirmacion()

    data class SinExistencias(val faltantes: List<FaltanteDto>) : ResultadoConfirmacion()

    data class FechaImposible(val fechaMasTemprana: String) : ResultadoConfirmacion()

    /**
     * Holds an Android string resource id rather than text, so the message is localized where it
     * is shown.
     */
    data class Error(
        @StringRes val mensajeResId: Int,
    ) : ResultadoConfirmacion()

    /** El carrito quedó vacío antes de confirmar. */
    object Vacio : ResultadoConfirmacion()
}
