/*
 * Defines reusable composable text labels for the order confirmation flow and for the
 * impossible-date prompt, each held in a single top-level instance. Lambdas with a RowScope
 * receiver fit slots whose children are laid out in a Row, such as a Material3 Button's content.
 * The two title lambdas take no receiver, so they fit plain composable slots.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weltaza.medisupply.mobile.R

internal val confirmarTituloLambda: @Composable () -> Unit = {
    Text(stringResource(R.string.pedido_confirmar_titulo))
}

internal val escogerFechaLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_escoger_fecha))
}

internal val loAntesPosibleLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_lo_antes_posible))
}

internal val confirmarLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_confirmar))
}

internal val cancelarLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_cancelar))
}

internal val okLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_ok))
}

/**
 * Shows the same pedido_cancelar text as cancelarLambda and cancelarFechaLambda, but it is a
 * separate instance that can be changed without affecting them.
 */
internal val cancelarOkLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_cancelar))
}

/**
 * Takes no receiver, unlike the button labels around it.
 */
internal val fechaImposibleTituloLambda: @Composable () -> Unit = {
    Text(stringResource(R.string.pedido_fecha_imposible_titulo))
}

internal val aceptarFechaLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_aceptar_fecha))
}

internal val cancelarFechaLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pedido_cancelar))
}
