/*
 * A device position in decimal degrees, as read by UbicacionDispositivo and sent with a visit's
 * result.
 */
package com.weltaza.medisupply.mobile.ui.seller

/** Posición del dispositivo en grados decimales. */
data class Ubicacion(
    val latitud: Double,
    val longitud: Double,
)
