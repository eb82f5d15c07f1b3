/*
 * The versions line shown at the foot of the login and settings screens: the environment, the app's
 * version and, once known, the backend's API and database versions.
 */
package com.weltaza.medisupply.mobile.data.version

import com.weltaza.medisupply.mobile.BuildConfig

/** Versiones de la app y la línea que las muestra. */
object Versiones {

    /** El entorno de la compilación (p. ej. `"production"`). */
    val entorno: String = BuildConfig.ENTORNO

    /** La versión de la app. */
    val mobile: String = BuildConfig.VERSION_NAME

    /**
     * La línea de versiones, p. ej. `production · mobile 1.0.0 · api 2.1.0 · db 7`. Las partes
     * del backend que sean `null` no se muestran.
     */
    fun linea(entorno: String, mobile: String, api: String?, database: String?): String =
        listOfNotNull(
            entorno,
            "mobile $mobile",
            api?.let { "api $it" },
            database?.let { "db $it" },
        ).joinToString(" · ")
}
