/*
 * Models the seller's visit agenda as exactly one of three states: loading, an error given by a
 * string resource id, or the list of visits.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.VisitaDto

/** Estado de la agenda de visitas del vendedor. */
sealed class EstadoAgenda {
    object Cargando : EstadoAgenda()

    /** Su único parámetro es el id del mensaje, porque se construye como `EstadoAgenda::Error`. */
    data class Error(@StringRes val mensajeResId: Int) : EstadoAgenda()
    data class Lista(val visitas: List<VisitaDto>) : EstadoAgenda()
}
