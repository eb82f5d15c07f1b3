/*
 * The detail of one client of the portfolio, with its contact data and its visits.
 */
package com.weltaza.medisupply.mobile.data.models

/** Detalle de un cliente de la cartera (`clientes/{id}`). */
data class DetalleClienteDto(
    val id: Int,
    val nombre: String,
    val tipo: String,
    val ciudad: String?,
    val telefono: String?,
    val direccion: String?,
    val visitas: List<VisitaClienteDto>,
)

/** Visita de un cliente; [fecha] es una fecha ISO (`yyyy-MM-dd`). */
data class VisitaClienteDto(
    val id: Int,
    val fecha: String,
    val horaInicio: String,
    val estadoCodigo: String,
)
