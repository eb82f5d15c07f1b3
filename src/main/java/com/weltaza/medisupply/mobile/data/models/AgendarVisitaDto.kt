/*
 * The body that schedules a visit to a client on a date and at an hour.
 */
package com.weltaza.medisupply.mobile.data.models

/** Visita nueva que se envía a `visitas`; [fecha] es ISO (`yyyy-MM-dd`), [hora] `HH:mm`. */
data class AgendarVisitaDto(
    val clienteId: Int,
    val fecha: String,
    val hora: String,
)
