/*
 * The seller's home: the seller's orders as a list driven by PedidosViewModel's estado flow. On
 * first composition it asks the view model to load, then draws a spinner, an error with retry, an
 * empty message or the list. Each row shows the client and the order number and reports the order
 * id when tapped. A button opens a new order, and the top and bottom bars lead to settings, visits
 * and clients through the callbacks passed in.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.components.MediSupplyTopAppBar
import com.weltaza.medisupply.mobile.ui.components.OrderListItem
import com.weltaza.medisupply.mobile.ui.pedidos.EstadoPedidos
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import com.weltaza.medisupply.mobile.ui.productos.Centrado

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
    val estado by viewModel.estado.collectAsState()

    // Keyed on Unit, so the list loads each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.cargar() }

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
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.nav_orders),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                )
                Surface(
                    onClick = onCreateOrderClick,
                    modifier = Modifier.testTag("crear_pedido"),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = 2.dp,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                ) {
                    Text(
                        text = stringResource(R.string.nuevo_pedido_title),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            when (val e = estado) {
                is EstadoPedidos.Cargando -> Centrado { CircularProgressIndicator() }

                is EstadoPedidos.Error -> Centrado {
                    Text(text = stringResource(e.mensajeResId), color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = viewModel::cargar) { Text(stringResource(R.string.reintentar)) }
                }

                is EstadoPedidos.Lista -> if (e.pedidos.isEmpty()) {
                    Centrado { Text(stringResource(R.string.sin_pedidos)) }
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        items(e.pedidos, key = { it.id }) { pedido ->
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { onOrderClick(pedido.id) }
                                    .testTag("pedido_${pedido.id}"),
                            ) {
                                OrderListItem(
                                    customerName = pedido.cliente,
                                    orderId = stringResource(R.string.pedido_titulo, pedido.id),
                                )
                            }
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}
