/*
 * The backend's registration calls: the lists a new client picks from, and the registration itself.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.OpcionesRegistroDto
import com.weltaza.medisupply.mobile.data.models.RegistroClienteDto
import com.weltaza.medisupply.mobile.data.models.RegistroRespuestaDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Registro de clientes nuevos.
 *
 * 409 `{"motivo":"identificacion_registrada"|"email_registrado"}`; 400 `{"motivo":"datos_invalidos"}`.
 */
interface RegistroApiService {

    /** Tipos de cliente y países que se pueden elegir. */
    @GET("registro/opciones")
    suspend fun opciones(): OpcionesRegistroDto

    /** Registra un cliente nuevo. */
    @POST("registro")
    suspend fun registrar(@Body cliente: RegistroClienteDto): RegistroRespuestaDto
}
