/*
 * Holds what the backend sends the first time an account needs a second factor: the base32 secret
 * to type into an authenticator app and the otpauth:// link that enrols it in one tap.
 */
package com.weltaza.medisupply.mobile.ui.login

/** Datos para enrolar la cuenta en una app de autenticador. */
data class RegistroAutenticador(
    val secreto: String,
    val otpauth: String,
)
