/*
 * Supplies ready-made composable pieces for the settings screen: the top-bar title, the back-arrow
 * icon and the content of the logout button. Each piece is stored as a lambda value, not declared
 * as a function, so a screen can pass it straight into a slot parameter. The title and icon take
 * their color from MaterialTheme.colorScheme and follow the active theme. The logout icon and text
 * are painted in fixed white whatever the theme.
 */
package com.weltaza.medisupply.mobile.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weltaza.medisupply.mobile.R

/**
 * The logout lambda has a RowScope receiver, so it can fill only a row-scoped slot such as a
 * button's content. In that row the 8 dp spacer separates the icon from the label.
 */
object SettingsScreenPiezas {
    // Title shown in the settings top bar
    internal val titulo: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.settings_title),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold
        )
    }

    // Back navigation icon
    internal val iconoVolver: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Regresar",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    // Content of the logout button
    internal val contenidoCerrarSesion: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ExitToApp,
            contentDescription = "Cerrar sesión",
            tint = Color.White
        )
        Spacer(
            Modifier.width(8.dp)
        )
        Text(
            text = stringResource(R.string.settings_logout),
            color = Color.White,
            fontSize = 16.sp
        )
    }
}
