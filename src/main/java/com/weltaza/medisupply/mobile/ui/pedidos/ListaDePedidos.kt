/*
 * The orders list shared by the seller's and the client's homes: a title with the new-order
 * button, then PedidosViewModel's estado as a spinner, an error with retry, an empty message or
 * the list. On first composition it asks the view model to load. Each row reports its order id
 * when tapped and shows what the caller draws for it.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.annotation.StringRes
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
import com.weltaza.medisupply.mobile.data.models.PedidoResumenDto
import com.weltaza.medisupply.mobile.ui.productos.Centrado

/**
 * Pedidos de [viewModel] con el botón de uno nuevo.
 *
 * @param nuevoResId texto del botón de pedido nuevo.
 * @param nuevoTag etiqueta de prueba del botón.
 * @param onNuevo abre un pedido nuevo.
 * @param onPedido abre el detalle del pedido con ese id.
 * @param fila lo que muestra cada pedido.
 */
@Composable
fun ListaDePedidos(
    viewModel: PedidosViewModel,
    @StringRes nuevoResId: Int,
    nuevoTag: String,
    onNuevo: () -> Unit,
    onPedido: (Int) -> Unit,
    modifier: Modifier = Modifier,
    fila: @Composable (PedidoResumenDto) -> Unit,
) {
    val estado by viewModel.estado.collectAsState()

    // Keyed on Unit, so the list loads each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.cargar() }

    Column(modifier.fillMaxSize()) {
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
                onClick = onNuevo,
                modifier = Modifier.testTag(nuevoTag),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 2.dp,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Text(
                    text = stringResource(nuevoResId),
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
                                .clickable { onPedido(pedido.id) }
                                .testTag("pedido_${pedido.id}"),
                        ) {
                            fila(pedido)
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}
