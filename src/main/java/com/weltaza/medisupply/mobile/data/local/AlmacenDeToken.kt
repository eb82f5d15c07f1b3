/*
 * Where the session token is kept: the HTTP interceptor reads it for every request and clears it
 * when the backend rejects it, and the login saves it.
 */
package com.weltaza.medisupply.mobile.data.local

/** Guarda el token de la sesión. */
interface AlmacenDeToken {

    /** El token guardado, o `null` si no hay sesión. */
    fun getToken(): String?

    /** Guarda [token] como el de la sesión. */
    fun saveToken(token: String)

    /** Borra el token: la sesión termina. */
    fun clearToken()
}
