/*
 * The lists a new client picks from when registering: client types and countries.
 */
package com.weltaza.medisupply.mobile.data.models

/** Opciones del registro (`registro/opciones`). */
data class OpcionesRegistroDto(
    val tipos: List<OpcionDto>,
    val paises: List<OpcionDto>,
)
