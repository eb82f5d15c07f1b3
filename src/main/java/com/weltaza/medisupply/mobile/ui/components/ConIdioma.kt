/*
 * Renders a Compose subtree in a chosen language by overriding composition locals instead of the
 * app's locale list. ConIdioma builds a Locale from the code, copies the current Configuration
 * with it, and wraps the current context so its resources use that copy. Both are then provided to
 * the content, while IDIOMAS and nombreDelIdioma map codes to display names.
 */
package com.weltaza.medisupply.mobile.ui.components

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

import java.util.Locale

/** Idiomas disponibles: nombre legible y código de idioma. */
val IDIOMAS: List<Pair<String, String>> = listOf("Español" to "es", "English" to "en", "Português" to "pt")

/** Nombre legible de un código de idioma; el español si el código no se reconoce. */
fun nombreDelIdioma(codigo: String): String =
    IDIOMAS.firstOrNull { it.second == codigo }?.first ?: IDIOMAS.first().first

/**
 * Muestra el contenido en el idioma pedido, sin depender del cambio global
 * (`AppCompatDelegate.setApplicationLocales`).
 *
 *   - `remember` sobre el idioma, así el contexto y el `Configuration` no se rehacen en cada
 *     recomposición.
 *   - El locale queda puesto por defecto también durante las composiciones hijas, de modo que
 *     cualquier pieza suelta que use `LocalContext` por debajo salga en el mismo idioma.
 */
@Composable
fun ConIdioma(idioma: String, contenido: @Composable () -> Unit) {
    val locale = remember(idioma) { Locale.Builder().setLanguage(idioma).build() }
    // This runs on every composition, not only when idioma changes, and it alters the process-wide
    // default.
    Locale.setDefault(locale)
    val base = LocalContext.current
    val configuracionBase = LocalConfiguration.current
    // Keyed on the incoming configuration too, so a rotation or other configuration change
    // rebuilds the copy with the locale applied again.
    val configuracion = remember(configuracionBase, locale) {
        Configuration(configuracionBase).apply { setLocale(locale) }
    }
    val contextoIdioma = remember(base, configuracion) { ContextoConIdioma(base, configuracion) }
    CompositionLocalProvider(
        LocalContext provides contextoIdioma,
        LocalConfiguration provides configuracion,
        content = contenido,
    )
}

/**
 * Contexto con el `Configuration` del idioma; sus recursos salen de `createConfigurationContext`.
 */
private class ContextoConIdioma(base: Context, configuracion: Configuration) : ContextWrapper(base) {
    /**
     * The configuration context is built on the first resource lookup and then reused for the life
     * of this wrapper.
     */
    private val recursos by lazy { createConfigurationContext(configuracion).resources }

    override fun getResources(): Resources = recursos
}
