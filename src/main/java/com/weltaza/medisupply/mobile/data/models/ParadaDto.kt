/*
 * One stop of a day's route, with the leg that leads to it from the previous stop.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Parada de una ruta.
 *
 * @property id La visita de la parada.
 * @property orden Su número en la ruta.
 * @property desplazamiento El tramo desde la parada anterior, si lo hay.
 */
data class ParadaDto(
    val id: Int,
    val orden: Int,
    val cliente: String,
    val horaInicio: String,
    val horaFin: String,
    val estadoCodigo: String,
    val direccion: String?,
    val latitud: Double?,
    val longitud: Double?,
    val desplazamiento: DesplazamientoDto?,
)

/** Tramo hasta una parada: duración, distancia y el margen que queda antes de la hora de la visita. */
data class DesplazamientoDto(
    val minutos: Int,
    val metros: Int,
    val holgura: Int,
)
