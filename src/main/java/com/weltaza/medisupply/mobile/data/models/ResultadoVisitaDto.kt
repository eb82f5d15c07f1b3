/*
 * The body that registers the result of a visit, with the device location when it could be had.
 */
package com.weltaza.medisupply.mobile.data.models

/** Resultado de una visita (`visitas/{id}/resultado`); sin coordenadas si no hubo ubicación. */
data class ResultadoVisitaDto(
    val nombreContacto: String,
    val hallazgos: String,
    val sugerencias: String?,
    val latitud: Double?,
    val longitud: Double?,
)
