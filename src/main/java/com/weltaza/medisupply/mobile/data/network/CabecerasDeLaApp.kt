/*
 * An OkHttp interceptor that stamps every request with a fixed User-Agent, the current language
 * and, when a token is stored, a bearer Authorization header, then inspects the reply. The token
 * is read once per request, and that same value decides both whether the header is sent and
 * whether a 401 closes the session.
 */
package com.weltaza.medisupply.mobile.data.network

import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Añade a cada petición el **token**, el **idioma** y el **identificador de la
 * app**.
 *
 * - `Authorization: Bearer <token>` — solo si hay token guardado.
 * - `Accept-Language` — el idioma que devuelve [idioma].
 * - `User-Agent` — identifica a esta app y su versión.
 *
 * Si el backend responde **401** habiendo token, lo borra y **cierra la sesión
 * sola** llamando a [alTerminarLaSesion].
 *
 * @param tokens De dónde se saca el token.
 * @param idioma De dónde se saca el idioma (el código ISO, p. ej. `"es"`).
 * @param agente El `User-Agent` (ver [agenteDeLaApp]).
 * @param alTerminarLaSesion Qué hacer al cerrar la sesión.
 * @see AlmacenDeToken
 */
class CabecerasDeLaApp(
    private val tokens: AlmacenDeToken,
    private val idioma: () -> String,
    private val agente: String,
    private val alTerminarLaSesion: () -> Unit,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // This is read once, before the request is built, so the header and the 401 check below
        // always use the same value.
        val token = tokens.getToken()

        // header() replaces any value the caller already set under these names instead of adding a
        // second one.
        val peticion = chain.request()
            .newBuilder()
            .header("User-Agent", agente)
            .header("Accept-Language", idioma())
            .apply {
                if (token != null) header("Authorization", "Bearer $token")
            }
            .build()

        val respuesta = chain.proceed(peticion)

        // 401 = el backend rechazó el token → la sesión terminó. Cerrarla sola.
        // (Solo si había token: si no lo había, el 401 es el "credenciales
        // inválidas" del login, no un token caducado).
        if (respuesta.code == 401 && token != null) {
            tokens.clearToken()
            // This runs after the token is cleared. The 401 response is still returned to the
            // caller unchanged.
            alTerminarLaSesion()
        }

        return respuesta
    }
}
