/*
 * Models the catalog screen as exactly one of three states: loading, an error given by a string
 * resource id, or a product list.
 */
package com.weltaza.medisupply.mobile.ui.productos

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.ProductoDto

/** Estado de la pantalla Catálogo de Productos. */
sealed class EstadoCatalogo {
    object Cargando : EstadoCatalogo()
    data class Error(@StringRes val mensajeResId: Int) : EstadoCatalogo()
    data class Lista(val productos: List<ProductoDto>) : EstadoCatalogo()
}
