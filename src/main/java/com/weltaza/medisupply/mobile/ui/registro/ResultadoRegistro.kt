/*
 * The outcome of one registration call: the backend's answer, or an error carrying a string
 * resource id. Both calls of RegistroCliente (options and sign-up) return it.
 */
package com.weltaza.medisupply.mobile.ui.registro

/** Resultado de una llamada de [RegistroCliente]. */
sealed class ResultadoRegistro<out T> {
    data class Listo<out T>(val valor: T) : ResultadoRegistro<T>()
    data class Error(val mensajeResId: Int) : ResultadoRegistro<Nothing>()
}
