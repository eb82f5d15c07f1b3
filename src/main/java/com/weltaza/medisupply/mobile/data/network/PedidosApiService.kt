/*
 * The backend's order calls: list the orders the account may see, read one, and create one.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.CrearPedidoDto
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto
import com.weltaza.medisupply.mobile.data.models.PaginaPedidosDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Pedidos. Con el token de un cliente, [pedidos] lista los suyos.
 *
 * Al crear: 409 `{"lineas":[…]}` = faltan existencias; 400 `{"motivo":…}`; 403 = cliente ajeno;
 * 404 = no existe.
 */
interface PedidosApiService {

    /** Los pedidos de la cuenta. */
    @GET("pedidos")
    suspend fun pedidos(): PaginaPedidosDto

    /** Detalle del pedido [id]. */
    @GET("pedidos/{id}")
    suspend fun detalle(@Path("id") id: Int): DetallePedidoDto

    /** Crea un pedido. */
    @POST("pedidos")
    suspend fun crear(@Body pedido: CrearPedidoDto): DetallePedidoDto
}
