/*
 * Models the detail of one client as exactly one of three states: loading, an error given by a
 * string resource id, or the loaded client with its visits.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.DetalleClienteDto

/** Estado del detalle de un cliente de la cartera. */
sealed class EstadoCliente {
    object Cargando : EstadoCliente()
    data class Error(@StringRes val mensajeResId: Int) : EstadoCliente()
    data class Listo(val cliente: DetalleClienteDto) : EstadoCliente()
}
