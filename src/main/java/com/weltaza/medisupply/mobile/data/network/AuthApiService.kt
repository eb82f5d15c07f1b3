/*
 * The backend's authentication calls: log in, the TOTP second factor, the new password an account
 * may have to set, the menus the account may open, and log out.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.models.ClaveNuevaDto
import com.weltaza.medisupply.mobile.data.models.CodigoDto
import com.weltaza.medisupply.mobile.data.models.LoginCredentialsDto
import com.weltaza.medisupply.mobile.data.models.LoginResponseDto
import com.weltaza.medisupply.mobile.data.models.MenuDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Autenticación.
 *
 * 401 = credenciales inválidas o token caducado; 403 = cuenta deshabilitada;
 * 400 `{"motivo":"codigo_invalido"}` = código TOTP incorrecto;
 * 400 `{"motivo":"clave_debil"}` = clave nueva débil.
 */
interface AuthApiService {

    /** Inicia sesión; la respuesta dice si falta el código o una clave nueva. */
    @POST("auth/login")
    suspend fun login(@Body credenciales: LoginCredentialsDto): LoginResponseDto

    /** Envía el código TOTP del segundo factor. */
    @POST("auth/codigo")
    suspend fun codigo(@Body codigo: CodigoDto): LoginResponseDto

    /** Pone la clave nueva que la cuenta debe fijar antes de seguir. */
    @POST("auth/clave")
    suspend fun clave(@Body clave: ClaveNuevaDto): LoginResponseDto

    /** Los menús que la cuenta puede abrir en [app] (p. ej. `"mobile"`). */
    @GET("auth/menus")
    suspend fun getMenu(@Query("app") app: String): List<MenuDto>

    /** Cierra la sesión del token actual en el backend. */
    @POST("auth/logout")
    suspend fun logout()
}
