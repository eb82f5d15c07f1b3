/*
 * The body that sends the six-digit TOTP code of the second login factor.
 */
package com.weltaza.medisupply.mobile.data.models

/** Código TOTP que se envía a `auth/codigo`. */
data class CodigoDto(
    val codigo: String,
)
