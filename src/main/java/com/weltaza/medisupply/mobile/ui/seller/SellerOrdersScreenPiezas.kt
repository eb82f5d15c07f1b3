/*
 * Holds the fixed composable pieces of a seller orders screen as lambda values: a bottom bar, a
 * sample order row, and the icons and labels of a three-tab navigation bar. The icon and label
 * lambdas are passed as slots into the NavigationBarItem calls in pestanasFijas, where the orders
 * tab is always shown as selected and every tap does nothing.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.components.OrderListItem

/**
 * As an object, each lambda is created once and the same instance is reused wherever it is
 * referenced.
 */
object SellerOrdersScreenPiezas {

    /**
     * Calls SellerBottomNavigationBar with no arguments.
     */
    internal val barraInferior: @Composable () -> Unit = {
        SellerBottomNavigationBar()
    }

    /**
     * Rows differ only in customer name: index 0 gives Cliente A, 1 gives B, 2 gives C, and 3 or
     * any other index falls back to A, while the order id is the same on every row.
     */
    internal val filaDeMuestra: @Composable LazyItemScope.(Int) -> Unit = { index ->
        OrderListItem(
            customerName = when (index) {
                1 -> "Cliente B"
                2 -> "Cliente C"
                else -> "Cliente A"
            },
            orderId = "Orden #7777777",
        )
    }

    /**
     * The content description reuses the tab's label string, so screen readers announce the same
     * text that is shown.
     */
    internal val iconoVisitas: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DateRange,
            contentDescription = stringResource(R.string.nav_visits),
        )
    }

    internal val etiquetaVisitas: @Composable () -> Unit = {
        Text(text = stringResource(R.string.nav_visits))
    }

    internal val iconoPedidos: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ShoppingCart,
            contentDescription = stringResource(R.string.nav_orders),
        )
    }

    internal val etiquetaPedidos: @Composable () -> Unit = {
        Text(text = stringResource(R.string.nav_orders))
    }

    internal val iconoClientes: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = stringResource(R.string.nav_clients),
        )
    }

    internal val etiquetaClientes: @Composable () -> Unit = {
        Text(text = stringResource(R.string.nav_clients))
    }

    /**
     * The RowScope receiver means this runs only inside row-scoped content. Each remember keeps
     * one empty click lambda across recompositions, and since remember is keyed by call position,
     * the three items should keep their order.
     */
    internal val pestanasFijas: @Composable RowScope.() -> Unit = {
        NavigationBarItem(
            selected = false,
            onClick = remember { {} },
            icon = iconoVisitas,
            label = etiquetaVisitas,
        )
        NavigationBarItem(
            selected = true,
            onClick = remember { {} },
            icon = iconoPedidos,
            label = etiquetaPedidos,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = MaterialTheme.colorScheme.onPrimaryContainer,
                selectedTextColor = MaterialTheme.colorScheme.onPrimaryContainer,
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
        NavigationBarItem(
            selected = false,
            onClick = remember { {} },
            icon = iconoClientes,
            label = etiquetaClientes,
        )
    }
}
