/*
 * The backend's catalogue calls: search products and read one product's detail, both priced for a
 * country.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.data.models.PaginaProductosDto

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** Catálogo de productos. Un parámetro `null` no se envía. */
interface ProductosApiService {

    /** Busca productos por el texto [q], con los precios del país [pais]. */
    @GET("productos")
    suspend fun buscar(@Query("q") q: String?, @Query("pais") pais: String?): PaginaProductosDto

    /** Detalle del producto [id], con el precio del país [pais]. */
    @GET("productos/{id}")
    suspend fun detalle(@Path("id") id: Int, @Query("pais") pais: String?): DetalleProductoDto
}
