/*
 * The backend's cart calls for a client institution: read its saved cart and confirm it as an
 * order.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.CarritoDto
import com.weltaza.medisupply.mobile.data.models.ConfirmarCarritoDto
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Carrito del cliente.
 *
 * Al confirmar: 409 `{"lineas":[…]}` = faltan existencias;
 * 422 `{"motivo":"fecha_imposible","fechaMasTemprana":"yyyy-MM-dd"}` = la fecha no se puede.
 */
interface CarritoApiService {

    /** El carrito guardado del cliente. */
    @GET("carrito")
    suspend fun carrito(): CarritoDto

    /** Convierte el carrito en un pedido. */
    @POST("carrito/confirmar")
    suspend fun confirmar(@Body confirmacion: ConfirmarCarritoDto): DetallePedidoDto
}
