/*
 * Models the three states of one delivery's tracking: loading, an error carrying a string resource
 * id, or the loaded tracking.
 */
package com.weltaza.medisupply.mobile.ui.client

import com.weltaza.medisupply.mobile.data.models.SeguimientoEntregaDto

/** Estado del seguimiento de una entrega. */
sealed class EstadoSeguimiento {
    object Cargando : EstadoSeguimiento()
    data class Error(val mensajeResId: Int) : EstadoSeguimiento()
    data class Listo(val seguimiento: SeguimientoEntregaDto) : EstadoSeguimiento()
}
