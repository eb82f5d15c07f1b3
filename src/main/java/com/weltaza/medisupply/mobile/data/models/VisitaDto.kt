/*
 * One visit of the seller's agenda, as the agenda list shows it.
 */
package com.weltaza.medisupply.mobile.data.models

/** Visita de la agenda (`visitas`); [fecha] es una fecha ISO (`yyyy-MM-dd`). */
data class VisitaDto(
    val id: Int,
    val clienteId: Int,
    val cliente: String,
    val estadoCodigo: String,
    val fecha: String,
    val horaInicio: String,
    val horaFin: String,
)
