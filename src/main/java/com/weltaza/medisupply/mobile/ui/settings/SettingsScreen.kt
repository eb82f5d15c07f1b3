/*
 * Renders the settings: the language and dark-mode choices, the logout button and the version
 * line. Every choice is only reported through its callback; the caller saves it and recomposes
 * the screen with the new values.
 */
package com.weltaza.medisupply.mobile.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.ui.components.AjustesDeApariencia
import com.weltaza.medisupply.mobile.ui.components.LineaDeVersiones

/** Pantalla de ajustes: idioma, modo oscuro y cierre de sesión. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    selectedLanguage: String,
    isDarkMode: Boolean,
    onSelectLanguage: (String) -> Unit,
    onToggleDarkMode: (Boolean) -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = SettingsScreenPiezas.titulo,
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.testTag("ajustes_volver"),
                        content = SettingsScreenPiezas.iconoVolver,
                    )
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            AjustesDeApariencia(
                idioma = selectedLanguage,
                modoOscuro = isDarkMode,
                onIdioma = onSelectLanguage,
                onModoOscuro = onToggleDarkMode,
            )
            // The logout content draws its icon and label in white, so the button keeps one dark
            // red in both schemes (the dark scheme's error colour is too light for white text).
            Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth().testTag("cerrar_sesion"),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB3261E)),
                content = SettingsScreenPiezas.contenidoCerrarSesion,
            )
            Spacer(modifier = Modifier.weight(1f))
            LineaDeVersiones(modifier = Modifier.fillMaxWidth())
        }
    }
}
