/*
 * Asks the backend for the product recommendations of a visit and returns them as an
 * EstadoRecomendaciones, never as an exception: a failure other than cancellation becomes an
 * Error with the message id AgendaVisitas gives for visit calls. The companion maps each reason
 * code of a recommendation to the string resource that names it.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.network.RecomendacionesApiService
import java.util.concurrent.CancellationException

/** Recomendaciones de productos para ofrecer durante una visita. */
class RecomendacionesVisita(private val api: RecomendacionesApiService) {

    /** Recomendaciones para la visita [visitaId]. */
    suspend fun pedir(visitaId: Int): EstadoRecomendaciones = try {
        EstadoRecomendaciones.Lista(api.recomendaciones(visitaId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        EstadoRecomendaciones.Error(AgendaVisitas.mensajeDeError(e))
    }

    companion object {
        /** Recurso del nombre de un motivo por su código; uno desconocido se nombra genérico. */
        @StringRes
        fun motivoResId(codigo: String): Int = when (codigo) {
            "comprado_junto" -> R.string.recomendacion_motivo_comprado_junto
            "categoria_habitual" -> R.string.recomendacion_motivo_categoria_habitual
            "sin_existencias" -> R.string.recomendacion_motivo_sin_existencias
            "misma_categoria" -> R.string.recomendacion_motivo_misma_categoria
            else -> R.string.recomendacion_motivo_otro
        }
    }
}
