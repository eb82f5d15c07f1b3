/*
 * Holds reusable composable lambdas for app-bar pieces: a centered logo-and-name header, a menu
 * icon, a menu button, a profile icon and a more-options icon. Each one is stored once as a val on
 * an object, so every caller gets the same lambda instance on each recomposition. MenuButton
 * builds on MenuIcon, while the other pieces stand alone. All of them read their colors from
 * MaterialTheme where they are composed.
 */
package com.weltaza.medisupply.mobile.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R

/**
 * Contenidos compilados una única vez (singletons estables).
 */
object SharedUiPiezas {
    /**
     * The row fills the full width but pads 40dp at the end. That places the centered logo and
     * name 20dp left of the true center.
     */
    val HeaderLogo: @Composable () -> Unit =
        {
            Row(
                modifier = Modifier.fillMaxWidth().padding(end = 40.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_launcher_foreground),
                    contentDescription = "Logo",
                    modifier = Modifier.size(32.dp),
                )
                // Keeps 8dp between the 32dp logo and the app name.
                Spacer(Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.app_name),
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }

    val MenuIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Menu,
                contentDescription = "Menu",
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }

    /**
     * Reuses MenuIcon as the button content, so any icon or tint change there carries over here.
     */
    val MenuButton: @Composable () -> Unit =
        {
            IconButton(onClick = {}) { MenuIcon() }
        }

    /**
     * This icon is smaller (20dp) and dimmer (onSurfaceVariant) than MenuIcon, which keeps the
     * default icon size and the onSurface tint.
     */
    val ProfileIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "Profile",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * Shares ProfileIcon's onSurfaceVariant tint but keeps the default icon size.
     */
    val MoreOptionsIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "Opciones",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
}
