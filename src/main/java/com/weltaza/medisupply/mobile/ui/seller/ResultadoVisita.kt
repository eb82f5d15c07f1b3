/*
 * Result of a call that changes a visit (schedule, register the result, cancel): either the visit
 * as the backend saved it, or an error given by a string resource id.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto

/** Resultado de agendar, registrar o cancelar una visita. */
sealed class ResultadoVisita {
    /** La visita tal como quedó guardada. */
    data class Guardada(val visita: DetalleVisitaDto) : ResultadoVisita()

    /** Falla de red, del servidor o una regla de la agenda. */
    data class Error(@StringRes val mensajeResId: Int) : ResultadoVisita()
}
