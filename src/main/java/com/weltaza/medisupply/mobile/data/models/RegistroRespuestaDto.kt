/*
 * The backend's answer to a registration: the email of the account it created.
 */
package com.weltaza.medisupply.mobile.data.models

/** Respuesta de `registro`. */
data class RegistroRespuestaDto(
    val email: String,
)
