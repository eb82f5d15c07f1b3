/*
 * A notice for the order bar: a string resource id and the arguments its placeholders take, so the
 * text is localized where it is shown.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.annotation.StringRes

/** Aviso de la barra del pedido: el recurso del mensaje y sus argumentos, en orden. */
data class Aviso(
    @StringRes val resId: Int,
    val args: List<Any> = emptyList(),
)
