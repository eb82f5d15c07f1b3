/*
 * The tracking of one delivery: its state, the truck and its last known position, and the
 * destination.
 */
package com.weltaza.medisupply.mobile.data.models

/**
 * Seguimiento de una entrega (`entregas/{id}/seguimiento`).
 *
 * @property vehiculo El camión, si ya tiene uno asignado.
 * @property llegadaEstimada Instante ISO estimado de llegada, si se conoce.
 * @property fechaProgramada Instante ISO programado, si lo hay.
 */
data class SeguimientoEntregaDto(
    val id: Int,
    val pedidoId: Int,
    val estadoCodigo: String,
    val estado: String,
    val vehiculo: VehiculoDto?,
    val destino: DestinoDto,
    val llegadaEstimada: String?,
    val fechaProgramada: String?,
)

/** Camión de una entrega y su última posición conocida, si la hay. */
data class VehiculoDto(
    val placa: String,
    val posicion: PosicionDto?,
)

/** Posición de un camión; [fecha] es el instante ISO en que se tomó. */
data class PosicionDto(
    val latitud: Double,
    val longitud: Double,
    val fecha: String,
)

/** Destino de una entrega; sin coordenadas si el cliente no las tiene. */
data class DestinoDto(
    val cliente: String,
    val direccion: String?,
    val ciudad: String?,
    val latitud: Double?,
    val longitud: Double?,
)
