/*
 * Renders the top bar of the seller and client home screens: the app logo and name, and a button
 * that opens the settings.
 */
package com.weltaza.medisupply.mobile.ui.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** Barra superior de las pantallas de inicio; el icono de perfil abre los ajustes. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediSupplyTopAppBar(onNavigateToSettings: () -> Unit) {
    TopAppBar(
        title = SharedUiPiezas.HeaderLogo,
        actions = {
            IconButton(
                onClick = onNavigateToSettings,
                modifier = Modifier.testTag("abrir_ajustes"),
                content = SharedUiPiezas.ProfileIcon,
            )
        },
    )
}
