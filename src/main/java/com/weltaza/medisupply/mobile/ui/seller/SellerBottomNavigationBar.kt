/*
 * The seller's bottom tab bar: visits, orders and clients, drawn with the icons and labels of
 * SellerOrdersScreenPiezas. The tab passed in is marked selected and each tab reports its tap
 * through its own callback; navigation is left to the caller.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable

/**
 * Barra inferior del vendedor con sus tres pestañas; [actual] queda marcada.
 *
 * @param onVisitas abre la agenda de visitas.
 * @param onOrdenes abre los pedidos.
 * @param onClientes abre la cartera de clientes.
 */
@Composable
fun SellerBottomNavigationBar(
    actual: PestanaVendedor = PestanaVendedor.Pedidos,
    onVisitas: () -> Unit = {},
    onOrdenes: () -> Unit = {},
    onClientes: () -> Unit = {},
) {
    val piezas = SellerOrdersScreenPiezas
    NavigationBar {
        Pestana(actual == PestanaVendedor.Visitas, onVisitas, piezas.iconoVisitas, piezas.etiquetaVisitas)
        Pestana(actual == PestanaVendedor.Pedidos, onOrdenes, piezas.iconoPedidos, piezas.etiquetaPedidos)
        Pestana(actual == PestanaVendedor.Clientes, onClientes, piezas.iconoClientes, piezas.etiquetaClientes)
    }
}

/** Una pestaña de la barra, con los colores de selección de la plantilla de pedidos. */
@Composable
private fun RowScope.Pestana(
    seleccionada: Boolean,
    onClick: () -> Unit,
    icono: @Composable () -> Unit,
    etiqueta: @Composable () -> Unit,
) {
    NavigationBarItem(
        selected = seleccionada,
        onClick = onClick,
        icon = icono,
        label = etiqueta,
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = MaterialTheme.colorScheme.onPrimaryContainer,
            selectedTextColor = MaterialTheme.colorScheme.onPrimaryContainer,
            indicatorColor = MaterialTheme.colorScheme.primaryContainer,
        ),
    )
}
