/*
 * The seller's route for one day: its stops in order, the line to draw on the map and the totals.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Ruta de un día (`rutas/{fecha}`).
 *
 * @property polilinea La línea codificada de la ruta, si la hay.
 * @property fuente Quién calculó la ruta (p. ej. `"google"`), si se sabe.
 */
data class RutaDto(
    val paradas: List<ParadaDto>,
    val polilinea: String?,
    val fuente: String?,
    val totalMinutos: Int,
    val totalMetros: Int,
)
