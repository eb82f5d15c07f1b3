/*
 * The body of a login request: the email and the password typed on the login screen.
 */
package com.weltaza.medisupply.mobile.data.models

/** Credenciales que se envían a `auth/login`. */
data class LoginCredentialsDto(
    val email: String,
    val password: String,
)
