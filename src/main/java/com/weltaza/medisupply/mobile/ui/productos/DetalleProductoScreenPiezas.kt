/*
 * Holds the product-detail screen's fixed composable pieces (title, back icon, spinner and button
 * labels) as vals of one object, so each lambda is created once and keeps the same instance across
 * recompositions instead of being rebuilt by every caller.
 */
package com.weltaza.medisupply.mobile.ui.productos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weltaza.medisupply.mobile.R

/**
 * Composable lambdas singleton for this screen.
 */
internal object DetalleProductoScreenPiezas {
    internal val titleLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.detalle_producto_titulo))
    }

    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.volver),
        )
    }

    internal val loadingLambda: @Composable () -> Unit = {
        CircularProgressIndicator()
    }

    /**
     * The RowScope receiver matches the content slot that Material3 buttons take, unlike the plain
     * lambdas above.
     */
    internal val retryLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reintentar))
    }

    internal val normativaLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.producto_normativa))
    }

    /**
     * The minus sign is a literal glyph rather than a string resource, as is the plus below, so
     * neither is localized.
     */
    internal val minusLambda: @Composable RowScope.() -> Unit = {
        Text("−")
    }

    /**
     * This label has no RowScope receiver, so it fits plain composable slots rather than a button
     * body.
     */
    internal val quantityLabelLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.pedido_cantidad))
    }

    internal val plusLambda: @Composable RowScope.() -> Unit = {
        Text("+")
    }

    internal val addLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.producto_agregar))
    }
}
