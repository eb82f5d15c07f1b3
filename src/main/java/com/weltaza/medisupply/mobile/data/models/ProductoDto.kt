/*
 * One product of a catalogue search, with its price when it has one.
 */
package com.weltaza.medisupply.mobile.data.models

/** Producto del catálogo; sin [precio] si no tiene precio en el país. */
data class ProductoDto(
    val id: Int,
    val nombre: String,
    val precio: Double?,
    val monedaCodigo: String?,
)
