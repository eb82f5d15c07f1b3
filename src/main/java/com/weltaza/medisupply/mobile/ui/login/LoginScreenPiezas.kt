package com.weltaza.medisupply.mobile.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weltaza.medisupply.mobile.R

/**
 * Shared composable lambdas used by the login screen.
 */
internal object LoginScreenPiezas {
    // Placeholder of the username field
    val usernamePlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.username_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        )
    }

    // Placeholder of the password field
    val passwordPlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.password_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        )
    }

    // Content of the login button
    val loginButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.login_button),
            modifier = Modifier.padding(horizontal = 8.dp),
            fontSize = 16.sp,
        )
    }
}
