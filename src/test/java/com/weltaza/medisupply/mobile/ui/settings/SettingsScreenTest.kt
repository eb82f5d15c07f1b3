/*
 * Checks that SettingsScreen reports each choice through its callback: a language picked from the
 * list, the dark-mode switch, logout and back.
 */
package com.weltaza.medisupply.mobile.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun cadaAjusteLlegaASuCallback() {
        // Each callback appends a tagged entry, so the list keeps both the values and the order.
        val hechos = mutableListOf<String>()
        // setup takes the activity through to resumed, so the composed screen is attached and the
        // rule can find its nodes.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            SettingsScreen(
                selectedLanguage = "es",
                isDarkMode = false,
                onSelectLanguage = { hechos += "idioma:$it" },
                onToggleDarkMode = { hechos += "oscuro:$it" },
                onLogout = { hechos += "salir" },
                onBack = { hechos += "volver" },
            )
        }
        // Opening the language list fires no callback; only picking idioma_pt does.
        compose.onNodeWithTag("idioma").performClick()
        compose.onNodeWithTag("idioma_pt").performClick()
        // isDarkMode is false, so the switch reports true.
        compose.onNodeWithTag("modo_oscuro").performClick()
        compose.onNodeWithTag("cerrar_sesion").performClick()
        compose.onNodeWithTag("ajustes_volver").performClick()
        // Five clicks make four entries, in the order they were clicked.
        assertEquals(listOf("idioma:pt", "oscuro:true", "salir", "volver"), hechos)
    }
}
