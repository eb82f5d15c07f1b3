/*
 * The sign-up form as typed: every field is a String that starts empty. The derived flags are
 * computed from the fields on each read, so a copy with one field changed always recomputes them.
 * A flag on the email, the password or its confirmation is raised only once that field holds
 * something, so an untouched form shows no errors; valido needs every field filled and correct.
 */
package com.weltaza.medisupply.mobile.ui.registro

import com.weltaza.medisupply.mobile.data.validacion.Validacion

/** Lo que el cliente escribe para registrarse. */
data class FormularioRegistro(
    val nombre: String = "",
    val paisCodigo: String = "",
    val identificacion: String = "",
    val tipoClienteCodigo: String = "",
    val responsable: String = "",
    val email: String = "",
    val clave: String = "",
    val confirmacion: String = "",
) {
    /** El email escrito no tiene forma de email. */
    val emailInvalido: Boolean
        get() = email.isNotEmpty() && !Validacion.emailValido(email)

    /** La clave escrita no cumple [Validacion.claveValida]. */
    val claveDebil: Boolean
        get() = clave.isNotEmpty() && !Validacion.claveValida(clave)

    /** La confirmación escrita no coincide con la clave. */
    val clavesDistintas: Boolean
        get() = confirmacion.isNotEmpty() && confirmacion != clave

    /** Todo relleno y correcto: se puede enviar. */
    val valido: Boolean
        get() = listOf(nombre, paisCodigo, identificacion, tipoClienteCodigo, responsable).all { it.isNotBlank() } &&
            Validacion.emailValido(email) &&
            Validacion.claveValida(clave) &&
            confirmacion == clave
}
