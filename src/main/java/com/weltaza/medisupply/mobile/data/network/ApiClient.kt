/*
 * Builds the app's single HTTP client and every backend service on top of it. Each request goes
 * through CabecerasDeLaApp, which adds the token, the current language and the User-Agent; a 401
 * on a stored token clears it and is reported through sesionTerminada.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.BuildConfig
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

/**
 * Cliente del backend en [BuildConfig.BACKEND_URL], construido una sola vez y compartido por
 * todas las pantallas.
 *
 * @param tokens De dónde se saca el token de la sesión (y dónde se borra ante un 401).
 */
class ApiClient(tokens: AlmacenDeToken) {

    /** El idioma (código ISO, p. ej. `"es"`) que se manda en `Accept-Language`. */
    @Volatile
    var currentLanguage: String = "es"

    // Conflated: a session end that happens while nobody collects is kept until someone does,
    // and several in a row count as one.
    private val cierres = Channel<Unit>(Channel.CONFLATED)

    /** Emite cuando un 401 con token guardado cerró la sesión (el token ya está borrado). */
    val sesionTerminada: Flow<Unit> = cierres.receiveAsFlow()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.BACKEND_URL)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(
                    CabecerasDeLaApp(
                        tokens = tokens,
                        idioma = { currentLanguage },
                        agente = agenteDeLaApp(BuildConfig.VERSION_NAME),
                        alTerminarLaSesion = { cierres.trySend(Unit) },
                    ),
                )
                .build(),
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val authApiService: AuthApiService = retrofit.create()
    val productosApiService: ProductosApiService = retrofit.create()
    val pedidosApiService: PedidosApiService = retrofit.create()
    val clientesApiService: ClientesApiService = retrofit.create()
    val visitasApiService: VisitasApiService = retrofit.create()
    val entregasApiService: EntregasApiService = retrofit.create()
    val evidenciasApiService: EvidenciasApiService = retrofit.create()
    val registroApiService: RegistroApiService = retrofit.create()
    val carritoApiService: CarritoApiService = retrofit.create()
    val recomendacionesApiService: RecomendacionesApiService = retrofit.create()
}
