/*
 * Models the product recommendations of a visit: not asked for yet, loading, an error given by a
 * string resource id, or the list the backend returned.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.RecomendacionDto

/** Estado de las recomendaciones de productos para una visita, pedidas a demanda. */
sealed class EstadoRecomendaciones {
    object SinPedir : EstadoRecomendaciones()
    object Cargando : EstadoRecomendaciones()
    data class Error(@StringRes val mensajeResId: Int) : EstadoRecomendaciones()
    data class Lista(val recomendaciones: List<RecomendacionDto>) : EstadoRecomendaciones()
}
