/*
 * Models the route of one day as exactly one of three states: loading, an error given by a string
 * resource id, or the loaded route.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.RutaDto

/** Estado de la ruta del día. */
sealed class EstadoRuta {
    object Cargando : EstadoRuta()
    data class Error(@StringRes val mensajeResId: Int) : EstadoRuta()
    data class Lista(val ruta: RutaDto) : EstadoRuta()
}
