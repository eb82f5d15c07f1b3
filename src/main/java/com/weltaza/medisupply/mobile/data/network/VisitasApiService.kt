/*
 * The backend's visit calls: the seller's agenda, one visit's detail, scheduling, registering a
 * result, cancelling, and the route of a day.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.AgendarVisitaDto
import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto
import com.weltaza.medisupply.mobile.data.models.ResultadoVisitaDto
import com.weltaza.medisupply.mobile.data.models.RutaDto
import com.weltaza.medisupply.mobile.data.models.VisitaDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Visitas del vendedor y sus rutas. */
interface VisitasApiService {

    /** La agenda del vendedor. */
    @GET("visitas")
    suspend fun visitas(): List<VisitaDto>

    /** Detalle de la visita [id]. */
    @GET("visitas/{id}")
    suspend fun detalle(@Path("id") id: Int): DetalleVisitaDto

    /** Agenda una visita. */
    @POST("visitas")
    suspend fun agendar(@Body visita: AgendarVisitaDto): DetalleVisitaDto

    /** Registra el resultado de la visita [id]. */
    @POST("visitas/{id}/resultado")
    suspend fun registrar(@Path("id") id: Int, @Body resultado: ResultadoVisitaDto): DetalleVisitaDto

    /** La ruta del día [fecha] (ISO, `yyyy-MM-dd`). */
    @GET("rutas/{fecha}")
    suspend fun ruta(@Path("fecha") fecha: String): RutaDto

    /** Cancela la visita [id]. */
    @POST("visitas/{id}/cancelar")
    suspend fun cancelar(@Path("id") id: Int): DetalleVisitaDto
}
