/*
 * The versions the backend reports about itself: its API and its database schema.
 */
package com.weltaza.medisupply.mobile.data.version

/** Respuesta de `version`; una parte falta si el backend no la informa. */
data class VersionApiDto(
    val api: String?,
    val database: String?,
)
