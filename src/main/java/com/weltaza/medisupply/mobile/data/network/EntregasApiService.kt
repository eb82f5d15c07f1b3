/*
 * The backend's delivery calls for a client institution: its deliveries and the tracking of one.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.EntregaDto
import com.weltaza.medisupply.mobile.data.models.SeguimientoEntregaDto

import retrofit2.http.GET
import retrofit2.http.Path

/** Entregas del cliente. */
interface EntregasApiService {

    /** Las entregas de los pedidos del cliente. */
    @GET("entregas")
    suspend fun entregas(): List<EntregaDto>

    /** Seguimiento de la entrega [id]. */
    @GET("entregas/{id}/seguimiento")
    suspend fun seguimiento(@Path("id") id: Int): SeguimientoEntregaDto
}
