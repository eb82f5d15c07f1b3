/*
 * Shows the client's deliveries as a list driven by the view model's estado flow. On first
 * composition it asks the view model to load, then draws a loading, error-with-retry, empty or
 * list layout depending on which EstadoEntregas subtype is current. Fila builds each row: it turns
 * the status code into a localized label and chip colour, formats the scheduled date and truck
 * plate, and adds a note when the delivery replaced an earlier one. Tapping a row routes by
 * status: in-transit deliveries go to tracking by delivery id, and all others go to the order by
 * order id.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.weltaza.medisupply.mobile.data.models.EntregaDto
import com.weltaza.medisupply.mobile.ui.components.MediSupplyTopAppBar
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.Centrado

@Composable
fun ClientDeliveriesScreen(
    viewModel: EntregasViewModel,
    onNavigateToSettings: () -> Unit = {},
    onSeguimiento: (Int) -> Unit = {},
    onPedido: (Int) -> Unit = {},
    onVisitas: () -> Unit = {},
    onOrdenes: () -> Unit = {},
) {
    // collectAsState recomposes the screen every time the view model emits a new estado.
    val estado by viewModel.estado.collectAsState()

    // Keyed on Unit, so cargar runs once each time the screen enters composition rather than on
    // every recomposition; leaving and returning to the screen loads again.
    LaunchedEffect(Unit) { viewModel.cargar() }

    Scaffold(
        topBar = { MediSupplyTopAppBar(onNavigateToSettings = onNavigateToSettings) },
        bottomBar = { ClientBottomNavigationBar(PestanaCliente.Entregas, onVisitas, onOrdenes) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Text(
                text = stringResource(R.string.nav_deliveries),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
                color = MaterialTheme.colorScheme.onBackground,
            )

            // Binding estado to the local e lets each branch smart cast it, which a delegated
            // property does not allow.
            when (val e = estado) {
                is EstadoEntregas.Cargando -> Centrado { CircularProgressIndicator() }

                is EstadoEntregas.Error -> Centrado {
                    Text(text = stringResource(e.mensajeResId), color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(8.dp))
                    // Retry reuses the same cargar call as the initial load.
                    Button(onClick = viewModel::cargar) { Text(stringResource(R.string.reintentar)) }
                }

                is EstadoEntregas.Lista -> if (e.entregas.isEmpty()) {
                    Centrado { Text(stringResource(R.string.sin_entregas)) }
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Keying rows by delivery id keeps each row's state with its delivery when
                        // the list changes; the ids must be unique, or LazyColumn throws.
                        items(e.entregas, key = { it.id }) { entrega ->
                            Fila(entrega) {
                                // En tránsito → seguimiento; en otro caso → pedido.
                                if (entrega.estadoCodigo == EntregasCliente.EN_CAMINO) {
                                    // Tracking receives the delivery id, while the order branch
                                    // below receives pedidoId, so the two callbacks expect
                                    // different kinds of id.
                                    onSeguimiento(entrega.id)
                                } else {
                                    onPedido(entrega.pedidoId)
                                }
                            }
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Fila(entrega: EntregaDto, onClick: () -> Unit) {
    // This uses the same status constant as the click routing above, so the chip colour and the
    // follow hint match where a tap leads.
    val enCurso = entrega.estadoCodigo == EntregasCliente.EN_CAMINO
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .testTag("entrega_${entrega.id}"),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.pedido_titulo, entrega.pedidoId),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(12.dp))
            // The status chip uses the primary container for in-transit deliveries and the
            // secondary container for every other status.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = if (enCurso) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.secondaryContainer
                },
            ) {
                // If EntregasCliente.estado has no resource for the code and returns null, the
                // chip shows the raw estado text from the DTO instead.
                Text(
                    text = EntregasCliente.estado(entrega.estadoCodigo)
                        ?.let { stringResource(it) }
                        ?: entrega.estado,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = if (enCurso) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.onSecondaryContainer
                    },
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
        // A missing scheduled date is shown as an em dash, so the line below is never blank.
        val fecha = entrega.fechaProgramada
            ?.let { PedidosVendedor.fechaYHoraLocal(it) }
            ?: "—"
        // With a plate, the date and plate fill the entrega_fecha_camion format; without one, only
        // the date is shown.
        Text(
            text = entrega.placa
                ?.let { stringResource(R.string.entrega_fecha_camion, fecha, it) }
                ?: fecha,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // These lines appear only when the delivery has a previous one. They show that entry's
        // date, with the time dropped (fechaLocal rather than fechaYHoraLocal), and its status
        // label, again falling back to the raw text.
        entrega.anterior?.let { ant ->
            Text(
                text = stringResource(
                    R.string.entrega_reprogramada,
                    ant.fechaProgramada?.let { PedidosVendedor.fechaLocal(it) } ?: "—",
                    EntregasCliente.anterior(ant.estadoCodigo)?.let { stringResource(it) } ?: ant.estado,
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.tertiary,
                modifier = Modifier.testTag("reprogramada_${entrega.id}"),
            )
            // Notes on the earlier delivery are shown only when present.
            ant.observaciones?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The follow hint appears only for in-transit rows, matching the tap that opens tracking.
        if (enCurso) {
            Text(
                text = stringResource(R.string.entrega_seguir),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
