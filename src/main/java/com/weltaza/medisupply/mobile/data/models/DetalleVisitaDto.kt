/*
 * The full detail of one visit: client, date and hours, the registered result with its location,
 * and the videos already uploaded as evidence.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Detalle de una visita (`visitas/{id}`).
 *
 * @property fecha Fecha ISO (`yyyy-MM-dd`).
 * @property registradaEn Instante ISO en que se registró el resultado, si ya se registró.
 * @property contacto Con quién se habló, si ya se registró.
 * @property sinUbicacion `true` si el resultado se registró sin la ubicación del dispositivo.
 * @property evidencias Los videos ya subidos, si los hay.
 */
data class DetalleVisitaDto(
    val id: Int,
    val clienteId: Int,
    val cliente: String,
    val estadoCodigo: String,
    val fecha: String,
    val horaInicio: String,
    val horaFin: String,
    val direccion: String?,
    val registradaEn: String?,
    val contacto: String?,
    val hallazgos: String?,
    val sugerencias: String?,
    val sinUbicacion: Boolean,
    val latitud: Double?,
    val longitud: Double?,
    val evidencias: List<EvidenciaDto>?,
)
