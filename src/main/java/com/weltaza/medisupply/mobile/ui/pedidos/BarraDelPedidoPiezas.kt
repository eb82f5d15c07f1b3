/*
 * Keeps two composable UI pieces as top-level values, so every caller shares one lambda instance
 * instead of creating a new one on each recomposition. Both read their text from string resources,
 * so the active locale decides what they show.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weltaza.medisupply.mobile.R

/**
 * The pedido_quitar string serves as the icon's content description, so screen readers announce
 * it.
 */
internal val quitarIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.pedido_quitar))
}

/**
 * The BoxScope receiver means this can only be passed to slots that run inside a Box; the 14dp end
 * padding spaces the text from its right edge.
 */
internal val ordenarBadgeLambda: @Composable BoxScope.() -> Unit = {
    Text(
        stringResource(R.string.pedido_ordenar),
        modifier = Modifier.padding(end = 14.dp),
    )
}
