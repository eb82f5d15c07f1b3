/*
 * Shared test helper: starts a MockWebServer on the loopback host and port of
 * BuildConfig.BACKEND_URL, so the app's own ApiClient reaches it, answering through the dispatcher
 * the test gives.
 */
package com.weltaza.medisupply.mobile

import java.net.InetAddress
import java.net.URI
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer

/** Servidor de prueba en la dirección del backend de la app. */
object ServidorDePrueba {

    /** Arranca un [MockWebServer] que responde con [dispatcher]; la prueba lo cierra con `shutdown()`. */
    fun iniciar(dispatcher: Dispatcher): MockWebServer =
        MockWebServer().apply {
            this.dispatcher = dispatcher
            val backend = URI(BuildConfig.BACKEND_URL)
            start(InetAddress.getByName(backend.host), backend.port)
        }
}
