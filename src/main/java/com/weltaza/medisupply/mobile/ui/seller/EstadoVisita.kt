/*
 * Models the detail of one visit as exactly one of three states: loading, an error given by a
 * string resource id, or the loaded visit.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto

/** Estado del detalle de una visita. */
sealed class EstadoVisita {
    object Cargando : EstadoVisita()
    data class Error(@StringRes val mensajeResId: Int) : EstadoVisita()
    data class Listo(val visita: DetalleVisitaDto) : EstadoVisita()
}
