/*
 * Models the seller's portfolio as exactly one of three states: loading, an error given by a
 * string resource id, or the list of assigned clients.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.ClienteAsignadoDto

/** Estado de la cartera de clientes asignados al vendedor. */
sealed class EstadoCartera {
    object Cargando : EstadoCartera()
    data class Error(@StringRes val mensajeResId: Int) : EstadoCartera()
    data class Lista(val clientes: List<ClienteAsignadoDto>) : EstadoCartera()
}
