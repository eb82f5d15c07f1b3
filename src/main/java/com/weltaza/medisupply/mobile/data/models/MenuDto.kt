/*
 * One menu entry the backend grants the logged-in account; the login decides the home screen from
 * these entries.
 */
package com.weltaza.medisupply.mobile.data.models

/** Entrada del menú de la cuenta (`auth/menus`). */
data class MenuDto(
    val codigo: String,
    val ruta: String,
)
