/*
 * One video uploaded as evidence of a visit.
 */
package com.weltaza.medisupply.mobile.data.models

/** Video subido como evidencia de una visita. */
data class EvidenciaDto(
    val id: Int,
    val duracionSegundos: Int,
)
