/*
 * The backend's recommendation call: the products recommended for a visit's client.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.RecomendacionDto

import retrofit2.http.GET
import retrofit2.http.Path

/** Recomendaciones de productos. */
interface RecomendacionesApiService {

    /** Las recomendaciones para la visita [visitaId]. */
    @GET("visitas/{id}/recomendaciones")
    suspend fun recomendaciones(@Path("id") visitaId: Int): List<RecomendacionDto>
}
