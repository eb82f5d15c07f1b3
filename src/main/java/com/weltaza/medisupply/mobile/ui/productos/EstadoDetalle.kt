/*
 * Models the detail screen as loading, an error given by a string resource id, or a ready product
 * detail, replaced wholesale on each load.
 */
package com.weltaza.medisupply.mobile.ui.productos

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto

/** Estado de la pantalla Detalle de Producto. */
sealed class EstadoDetalle {
    object Cargando : EstadoDetalle()
    data class Error(@StringRes val mensajeResId: Int) : EstadoDetalle()
    data class Listo(val producto: DetalleProductoDto) : EstadoDetalle()
}
