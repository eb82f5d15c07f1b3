/*
 * The client institution's home: its own orders as a list driven by PedidosViewModel's estado
 * flow. On first composition it asks the view model to load, then draws a spinner, an error with
 * retry, an empty message or the list. Each row shows the order number with its stage, date and
 * total, and reports the order id when tapped. A button opens a new order from the saved cart, and
 * the top and bottom bars lead to settings, visits and deliveries through the callbacks passed in.
 */
package com.weltaza.medisupply.mobile.ui.client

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
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.Centrado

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
    val estado by viewModel.estado.collectAsState()

    // Keyed on Unit, so the list loads each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.cargar() }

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
        Column(Modifier.fillMaxSize().padding(padding)) {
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
                    onClick = onCrearPedido,
                    modifier = Modifier.testTag("crear_orden"),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = 2.dp,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                ) {
                    Text(
                        text = stringResource(R.string.nueva_orden_titulo),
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
                                    .clickable { onAbrirDetalle(pedido.id) }
                                    .testTag("pedido_${pedido.id}"),
                            ) {
                                // The stage is shown when the order has one, its status otherwise;
                                // a missing total is left out of the line.
                                OrderListItem(
                                    title = stringResource(R.string.pedido_titulo, pedido.id),
                                    supportLine = listOfNotNull(
                                        pedido.etapa ?: pedido.estado,
                                        PedidosVendedor.fechaLocal(pedido.fecha),
                                        CatalogoProductos.precio(pedido.total, pedido.monedaCodigo),
                                    ).joinToString(" · "),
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
