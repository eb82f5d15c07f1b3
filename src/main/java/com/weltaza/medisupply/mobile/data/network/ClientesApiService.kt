/*
 * The backend's portfolio calls: the clients assigned to the seller and one client's detail.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.ClienteAsignadoDto
import com.weltaza.medisupply.mobile.data.models.DetalleClienteDto

import retrofit2.http.GET
import retrofit2.http.Path

/** Cartera de clientes del vendedor. */
interface ClientesApiService {

    /** Los clientes asignados al vendedor. */
    @GET("clientes")
    suspend fun asignados(): List<ClienteAsignadoDto>

    /** Detalle del cliente [id]. */
    @GET("clientes/{id}")
    suspend fun detalle(@Path("id") id: Int): DetalleClienteDto
}
