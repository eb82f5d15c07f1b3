/*
 * One choice of a registration list (client type or country): its code and its name.
 */
package com.weltaza.medisupply.mobile.data.models

/** Opción de una lista del registro. */
data class OpcionDto(
    val codigo: String,
    val nombre: String,
)
