/*
 * Shows the seller's scheduled visits and lets the user schedule a new visit, open the route or
 * open one visit's detail. The screen reads agenda state from VisitasViewModel and asks the view
 * model to load it when the screen first appears. Each branch of the loading, error and list
 * states is drawn from that state, so the screen holds no data of its own. All navigation goes out
 * through the callback parameters, so the caller decides where each tap leads.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.OutlinedButton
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
import com.weltaza.medisupply.mobile.ui.productos.Centrado

/**
 * Pantalla de Visitas del vendedor: lista de visitas agendadas, estado, cliente,
 * fecha y hora, con accion de agendar una nueva y ver el detalle de cada visita.
 */
@Composable
fun VisitasScreen(
    viewModel: VisitasViewModel,
    onAgendar: () -> Unit,
    onVisita: (Int) -> Unit,
    onOrdenes: () -> Unit,
    onClientes: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onRuta: () -> Unit = {},
) {
    // Because this delegates to the collected state, any new value emitted by the view model
    // recomposes the screen and re-runs the state `when` below.
    val estado by viewModel.estado.collectAsState()

    // With a key of Unit, the effect runs once each time the screen enters composition, not on
    // every recomposition. Leaving the screen and coming back starts another load.
    LaunchedEffect(Unit) { viewModel.cargar() }

    Scaffold(
        topBar = { MediSupplyTopAppBar(onNavigateToSettings = onNavigateToSettings) },
        bottomBar = {
            SellerBottomNavigationBar(
                actual = PestanaVendedor.Visitas,
                onOrdenes = onOrdenes,
                onClientes = onClientes,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The title is given weight(1f), so it takes all the width the schedule action does
            // not need. This keeps that action at its natural size on the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.visitas_titulo),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                )
                // A Surface with onClick is used as the clickable control here. The
                // "agendar_visita" test tag is what UI tests use to find it.
                Surface(
                    onClick = onAgendar,
                    modifier = Modifier.testTag("agendar_visita"),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = 2.dp,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                ) {
                    Text(
                        text = stringResource(R.string.visitas_agendar),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // onRuta defaults to an empty lambda, so when a caller passes nothing this button
            // still shows but a tap does nothing.
            OutlinedButton(
                onClick = onRuta,
                modifier = Modifier
                    .padding(start = 16.dp, bottom = 8.dp)
                    .testTag("ver_ruta"),
            ) {
                Text(stringResource(R.string.ruta_ver))
            }

            // The state is bound to a local here because a delegated property cannot be
            // smart-cast. The local lets each branch read fields such as mensajeResId or visitas.
            when (val agenda = estado) {
                is EstadoAgenda.Cargando -> Centrado { CircularProgressIndicator() }
                is EstadoAgenda.Error -> Centrado {
                    Text(
                        text = stringResource(agenda.mensajeResId),
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Retry calls the same cargar as the initial load. The state then moves
                    // through the same states again.
                    Button(onClick = viewModel::cargar) {
                        Text(stringResource(R.string.reintentar))
                    }
                }
                is EstadoAgenda.Lista -> if (agenda.visitas.isEmpty()) {
                    // An empty list shows a centred message instead of an empty LazyColumn.
                    Centrado { Text(stringResource(R.string.sin_visitas)) }
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Keying rows by visit id keeps each row's identity when the list reloads.
                        // LazyColumn requires those keys to be unique, so two visits with the same
                        // id would fail at runtime. clickable comes before padding in the row's
                        // modifier chain, so the padded area also responds to taps.
                        items(agenda.visitas, key = { it.id }) { visita ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onVisita(visita.id) }
                                    .padding(horizontal = 16.dp, vertical = 12.dp)
                                    .testTag("visita_${visita.id}"),
                            ) {
                                Text(text = visita.cliente, style = MaterialTheme.typography.bodyLarge)
                                // The row's second line fills one formatted string with four
                                // arguments in order: the localized label for the visit's state
                                // code, then fecha, horaInicio and horaFin.
                                // AgendaVisitas.estadoResId turns the state code into that label's
                                // resource id.
                                Text(
                                    text = stringResource(
                                        R.string.visita_fecha_hora,
                                        stringResource(AgendaVisitas.estadoResId(visita.estadoCodigo)),
                                        visita.fecha,
                                        visita.horaInicio,
                                        visita.horaFin,
                                    ),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            // A divider is drawn after every row, including the last one.
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}
