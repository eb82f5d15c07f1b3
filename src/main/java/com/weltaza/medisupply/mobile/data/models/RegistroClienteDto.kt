/*
 * The body that registers a new client institution with the account that will use it.
 */
package com.weltaza.medisupply.mobile.data.models

/** Cliente nuevo que se envía a `registro`. */
data class RegistroClienteDto(
    val nombre: String,
    val paisCodigo: String,
    val identificacion: String,
    val tipoClienteCodigo: String,
    val responsable: String,
    val email: String,
    val clave: String,
)
