/*
 * Asks the backend for its versions with a small call of its own (no session, no headers), and
 * answers null whenever they can't be had.
 */
package com.weltaza.medisupply.mobile.data.version

import com.weltaza.medisupply.mobile.BuildConfig

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create
import retrofit2.http.GET

import kotlin.coroutines.cancellation.CancellationException

/** Consulta las versiones del backend en [BuildConfig.BACKEND_URL]. */
object VersionRemota {

    private val api: VersionApi by lazy {
        Retrofit.Builder()
            .baseUrl(BuildConfig.BACKEND_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create()
    }

    /** Las versiones del backend, o `null` si no se pudieron obtener. */
    suspend fun consultar(): VersionApiDto? =
        try {
            api.version()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

    private interface VersionApi {
        @GET("version")
        suspend fun version(): VersionApiDto
    }
}
