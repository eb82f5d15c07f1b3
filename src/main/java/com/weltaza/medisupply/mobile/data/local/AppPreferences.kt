/*
 * The user's display preferences, language and dark mode, kept in plain SharedPreferences and
 * exposed as StateFlows so the screens follow every change.
 */
package com.weltaza.medisupply.mobile.data.local

import android.content.Context

import com.weltaza.medisupply.mobile.ui.components.IDIOMAS

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import java.util.Locale

/**
 * Preferencias de la app: idioma y modo oscuro.
 *
 * El idioma por defecto es el del dispositivo si la app lo ofrece ([IDIOMAS]); si no, el español.
 */
class AppPreferences(context: Context) {

    private val prefs = context.getSharedPreferences(NOMBRE, Context.MODE_PRIVATE)

    private val idioma = MutableStateFlow(
        prefs.getString(CLAVE_IDIOMA, null) ?: idiomaDelDispositivo(),
    )
    private val oscuro = MutableStateFlow(prefs.getBoolean(CLAVE_OSCURO, false))

    /** El idioma elegido (código ISO, p. ej. `"es"`). */
    fun getLanguage(): StateFlow<String> = idioma.asStateFlow()

    /** Si el modo oscuro está activo. */
    fun isDarkMode(): StateFlow<Boolean> = oscuro.asStateFlow()

    /** Guarda [idioma] como el elegido. */
    fun setLanguage(idioma: String) {
        prefs.edit().putString(CLAVE_IDIOMA, idioma).apply()
        this.idioma.value = idioma
    }

    /** Activa o desactiva el modo oscuro. */
    fun setDarkMode(oscuro: Boolean) {
        prefs.edit().putBoolean(CLAVE_OSCURO, oscuro).apply()
        this.oscuro.value = oscuro
    }

    private fun idiomaDelDispositivo(): String {
        val dispositivo = Locale.getDefault().language
        return if (IDIOMAS.any { it.second == dispositivo }) dispositivo else "es"
    }

    private companion object {
        const val NOMBRE = "app_preferences"
        const val CLAVE_IDIOMA = "language"
        const val CLAVE_OSCURO = "dark_mode"
    }
}
