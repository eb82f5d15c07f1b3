/*
 * A page of catalogue products as a search returns them.
 */
package com.weltaza.medisupply.mobile.data.models

/** Página de productos (`productos`). */
data class PaginaProductosDto(
    val datos: List<ProductoDto>,
)
