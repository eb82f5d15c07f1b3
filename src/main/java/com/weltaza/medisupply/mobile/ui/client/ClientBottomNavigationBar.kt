/*
 * The client's bottom tab bar: visits, orders and deliveries. The tab passed in is marked selected
 * and each tab reports its tap through its own callback; navigation is left to the caller.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import com.weltaza.medisupply.mobile.R

/**
 * Barra inferior del cliente con sus tres pestañas; [selectedTab] queda marcada.
 *
 * @param onVisitas abre la pestaña Visitas.
 * @param onOrdenes abre la pestaña Pedidos.
 * @param onEntregas abre la pestaña Entregas.
 */
@Composable
fun ClientBottomNavigationBar(
    selectedTab: PestanaCliente = PestanaCliente.Pedidos,
    onVisitas: () -> Unit = {},
    onOrdenes: () -> Unit = {},
    onEntregas: () -> Unit = {},
) {
    NavigationBar {
        Pestana(selectedTab == PestanaCliente.Visitas, onVisitas, Icons.Default.DateRange, R.string.nav_visits)
        Pestana(selectedTab == PestanaCliente.Pedidos, onOrdenes, Icons.Default.ShoppingCart, R.string.nav_orders)
        Pestana(selectedTab == PestanaCliente.Entregas, onEntregas, Icons.Default.LocalShipping, R.string.nav_deliveries)
    }
}

/** Una pestaña de la barra, con los colores de selección de la plantilla de pedidos. */
@Composable
private fun RowScope.Pestana(
    seleccionada: Boolean,
    onClick: () -> Unit,
    icono: ImageVector,
    @StringRes etiqueta: Int,
) {
    NavigationBarItem(
        selected = seleccionada,
        onClick = onClick,
        icon = { Icon(imageVector = icono, contentDescription = stringResource(etiqueta)) },
        label = { Text(stringResource(etiqueta)) },
        colors = NavigationBarItemDefaults.colors(
            indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            selectedIconColor = MaterialTheme.colorScheme.onPrimaryContainer,
            selectedTextColor = MaterialTheme.colorScheme.onPrimaryContainer,
        ),
    )
}
