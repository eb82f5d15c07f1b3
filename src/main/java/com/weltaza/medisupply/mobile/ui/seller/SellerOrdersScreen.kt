/*
 * The seller's home: the seller's orders in the shared ListaDePedidos, each row showing the client
 * and the order number. Its button opens a new order, and the top and bottom bars lead to
 * settings, visits and clients through the callbacks passed in.
 */
package com.weltaza.medisupply.mobile.ui.seller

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
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel

/**
 * Inicio del vendedor: sus pedidos, con acceso a crear uno nuevo.
 *
 * @param viewModel el [PedidosViewModel] con la lista.
 * @param onSettingsClick abre los ajustes.
 * @param onCreateOrderClick abre un pedido nuevo.
 * @param onOrderClick abre el detalle del pedido con ese id.
 * @param onClientesClick abre la cartera de clientes.
 * @param onVisitasClick abre la agenda de visitas.
 */
@Composable
fun SellerOrdersScreen(
    viewModel: PedidosViewModel,
    onSettingsClick: () -> Unit,
    onCreateOrderClick: () -> Unit,
    onOrderClick: (Int) -> Unit,
    onClientesClick: () -> Unit,
    onVisitasClick: () -> Unit,
) {
    Scaffold(
        topBar = { MediSupplyTopAppBar(onNavigateToSettings = onSettingsClick) },
        bottomBar = {
            SellerBottomNavigationBar(
                actual = PestanaVendedor.Pedidos,
                onVisitas = onVisitasClick,
                onClientes = onClientesClick,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        ListaDePedidos(
            viewModel = viewModel,
            nuevoResId = R.string.nuevo_pedido_title,
            nuevoTag = "crear_pedido",
            onNuevo = onCreateOrderClick,
            onPedido = onOrderClick,
            modifier = Modifier.padding(padding),
        ) { pedido ->
            OrderListItem(
                customerName = pedido.cliente,
                orderId = stringResource(R.string.pedido_titulo, pedido.id),
            )
        }
    }
}
