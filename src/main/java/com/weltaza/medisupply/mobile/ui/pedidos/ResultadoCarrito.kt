/*
 * Outcome of hydrating the saved cart: either the hydrated cart with its lines, or a string
 * resource id that explains the failure.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.annotation.StringRes
import com.weltaza.medisupply.mobile.data.models.CarritoDto

/** Resultado de hidratar el carrito guardado contra el catálogo vigente. */
sealed class ResultadoCarrito {
    data class Listo(val carrito: CarritoDto, val lineas: List<LineaCarrito>) : ResultadoCarrito()
    data class Error(@StringRes val mensajeResId: Int) : ResultadoCarrito()
}
