/*
 * Builds the app's User-Agent from the version and device data. It joins manufacturer and model
 * without repeating the manufacturer, and strips every part down to printable ASCII without the
 * characters that delimit its sections.
 */
package com.weltaza.medisupply.mobile.data.network

import android.os.Build

/**
 * `User-Agent` de la app: `MediSupply/<versión> (Android <SO>; <modelo>)`,
 * p. ej. `MediSupply/1.0.0 (Android 14; sdk_gphone64_x86_64)`.
 *
 * Solo ASCII imprimible — el `User-Agent` no admite otra cosa.
 *
 * Los valores por defecto se leen del dispositivo; se reciben por parámetro
 * para poder probar la función sin un emulador.
 */
fun agenteDeLaApp(
    version: String = "0.30.1+da3e4dd8",
    android: String = Build.VERSION.RELEASE ?: "",
    fabricante: String = Build.MANUFACTURER ?: "",
    modelo: String = Build.MODEL ?: "",
): String {
    // Build.MODEL a veces ya viene con el fabricante ("samsung SM-G99");
    // repetirlo quedaría feo ("samsung samsung …"). Se mira sin distinguir
    // mayúsculas porque muchos fabricantes se escriben en minúscula ("vivo").
    val modeloFinal = if (modelo.startsWith(fabricante, ignoreCase = true)) {
        // For example, fabricante "samsung" with modelo "Samsung S23" keeps just the model, while
        // modelo "SM-G99" gives "samsung SM-G99". An empty fabricante always matches, so the model
        // is used alone.
        modelo
    } else {
        "$fabricante $modelo"
    }
    // Each part is cleaned separately, so a stray ";" or parenthesis in the model cannot break the
    // "(Android …; …)" section.
    return "MediSupply/${version.limpiar()} (Android ${android.limpiar()}; ${modeloFinal.limpiar()})"
}

/** Deja solo ASCII imprimible y quita `;` y paréntesis (delimitan las partes del `User-Agent`). */
private fun String.limpiar(): String =
    filter { it.code in 0x20..0x7E && it !in "();" }.trim()
