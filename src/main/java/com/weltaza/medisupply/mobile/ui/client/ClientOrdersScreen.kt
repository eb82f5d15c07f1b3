/*
 * The client institution's home: its own orders in the shared ListaDePedidos, each row showing the
 * order number with its stage, date and total. Its button opens a new order from the saved cart,
 * and the top and bottom bars lead to settings, visits and deliveries through the callbacks passed
 * in.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.components.MediSupplyTopAppBar
import com.weltaza.medisupply.mobile.ui.components.OrderListItem
import com.weltaza.medisupply.mobile.ui.pedidos.ListaDePedidos
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos

/**
 * Pestaña **Pedidos** del cliente: sus pedidos, con acceso a crear uno nuevo.
 *
 * @param viewModel el [PedidosViewModel] con los pedidos de la institución.
 * @param onSettings abre los ajustes.
 * @param onCrearPedido abre una orden nueva desde el carrito.
 * @param onAbrirDetalle abre el detalle del pedido con ese id.
 * @param onVisitas abre la pestaña Visitas.
 * @param onEntregas abre la pestaña Entregas.
 */
@Composable
fun ClientOrdersScreen(
    viewModel: PedidosViewModel,
    onSettings: () -> Unit,
    onCrearPedido: () -> Unit,
    onAbrirDetalle: (Int) -> Unit,
    onVisitas: () -> Unit,
    onEntregas: () -> Unit,
) {
    Scaffold(
        topBar = { MediSupplyTopAppBar(onNavigateToSettings = onSettings) },
        bottomBar = {
            ClientBottomNavigationBar(
                selectedTab = PestanaCliente.Pedidos,
                onVisitas = onVisitas,
                onEntregas = onEntregas,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ListaDePedidos(
            viewModel = viewModel,
            nuevoResId = R.string.nueva_orden_titulo,
            nuevoTag = "crear_orden",
            onNuevo = onCrearPedido,
            onPedido = onAbrirDetalle,
            modifier = Modifier.padding(padding),
        ) { pedido ->
            // The stage is shown when the order has one, its status otherwise; a missing total is
            // left out of the line.
            OrderListItem(
                title = stringResource(R.string.pedido_titulo, pedido.id),
                supportLine = listOfNotNull(
                    pedido.etapa ?: pedido.estado,
                    PedidosVendedor.fechaLocal(pedido.fecha),
                    CatalogoProductos.precio(pedido.total, pedido.monedaCodigo),
                ).joinToString(" · "),
            )
        }
    }
}
