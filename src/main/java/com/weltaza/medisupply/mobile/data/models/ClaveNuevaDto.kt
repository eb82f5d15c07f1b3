/*
 * The body that sends the new password an account must set before its session is complete.
 */
package com.weltaza.medisupply.mobile.data.models

/** Clave nueva que se envía a `auth/clave`. */
data class ClaveNuevaDto(
    val clave: String,
)
