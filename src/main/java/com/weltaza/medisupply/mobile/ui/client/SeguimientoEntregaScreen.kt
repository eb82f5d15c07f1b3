/*
 * Renders a client's delivery-tracking screen from the view model's state, switching between a
 * spinner, an error message with an optional retry, and the tracking detail. The detail shows the
 * map composable only when EntregasCliente.conMapa accepts the DTO, then the destination, a card
 * with status, truck, times and last position, a note on why no map is shown, and a refresh
 * button. Both retry and refresh call model.cargar, so each new state emitted by model.estado
 * redraws this screen. The map arrives as a parameter defaulting to MapaDeLaEntrega, so callers can
 * pass any other composable for it.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.SeguimientoEntregaDto
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.Centrado

/**
 * Detalle de una entrega: el cliente sigue el camión en ruta.
 *
 * @param model el [SeguimientoViewModel].
 * @param onVolver vuelve a la pantalla anterior.
 * @param mapa el mapa del seguimiento; inyectable.
 */
@Composable
fun SeguimientoEntregaScreen(
    model: SeguimientoViewModel,
    onVolver: () -> Unit,
    mapa: @Composable (SeguimientoEntregaDto) -> Unit = { MapaDeLaEntrega(it, Modifier.fillMaxWidth()) },
) {
    // The top bar and the body both read this single collected value, so they always show the same
    // state.
    val estado by model.estado.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    val seguimiento = (estado as? EstadoSeguimiento.Listo)?.seguimiento
                    Text(
                        text = if (seguimiento == null) {
                            // Only the Listo state carries pedidoId, so the title falls back to
                            // the generic deliveries label while loading and on error.
                            stringResource(R.string.nav_deliveries)
                        } else {
                            stringResource(R.string.entrega_titulo, seguimiento.pedidoId)
                        },
                        modifier = Modifier.testTag("entrega_titulo"),
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        when (val vista = estado) {
            is EstadoSeguimiento.Cargando -> Centrado { CircularProgressIndicator() }

            is EstadoSeguimiento.Error -> Centrado {
                // The message comes from the string resource id held in the Error state.
                Text(stringResource(vista.mensajeResId), color = MaterialTheme.colorScheme.error)
                // Una entrega no encontrada no se arregla con un reintento.
                if (vista.mensajeResId != R.string.entrega_no_encontrada) {
                    Spacer(Modifier.height(8.dp))
                    // Retry reuses model.cargar, the same call wired to the refresh button in the
                    // detail view.
                    Button(onClick = model::cargar) { Text(stringResource(R.string.reintentar)) }
                }
            }

            is EstadoSeguimiento.Listo -> Seguimiento(
                dto = vista.seguimiento,
                onActualizar = model::cargar,
                mapa = mapa,
                modifier = Modifier.padding(padding),
            )
        }
    }
}

/**
 * Lays out the tracking detail for one DTO; it holds no state of its own and reports user actions
 * only through onActualizar.
 */
@Composable
private fun Seguimiento(
    dto: SeguimientoEntregaDto,
    onActualizar: () -> Unit,
    mapa: @Composable (SeguimientoEntregaDto) -> Unit,
    modifier: Modifier,
) {
    // The Scaffold padding is applied here so the content clears the top bar. Vertical scroll is
    // needed because the map plus the card can be taller than the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // When conMapa returns false no map is drawn. The when block further down then shows a
        // reason text for the cases it tests.
        if (EntregasCliente.conMapa(dto)) {
            mapa(dto)
        }

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Destino de la entrega.
            Text(dto.destino.cliente, style = MaterialTheme.typography.headlineSmall)
            // listOfNotNull drops missing parts. For example, a null direccion with ciudad "Cali"
            // prints just "Cali", and if both are null the line is left out.
            val direccion = listOfNotNull(dto.destino.direccion, dto.destino.ciudad)
            if (direccion.isNotEmpty()) {
                Text(direccion.joinToString(", "), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Etiqueta del estado resuelta desde su código; si no la hay,
                    // se muestra el texto que trae el DTO.
                    val etiqueta = EntregasCliente.estado(dto.estadoCodigo)?.let { stringResource(it) }
                    Text(
                        stringResource(R.string.entrega_estado, etiqueta ?: dto.estado),
                        modifier = Modifier.testTag("entrega_estado"),
                    )

                    // Placa del camión que hace la entrega.
                    dto.vehiculo?.let { camion ->
                        Text(
                            stringResource(R.string.entrega_camion, camion.placa),
                            modifier = Modifier.testTag("entrega_camion"),
                        )
                    }

                    // The estimated arrival is emphasised with bold titleMedium text. It and the
                    // scheduled date are independent, so either, both or neither may appear, and
                    // both are formatted by PedidosVendedor.fechaYHoraLocal.
                    dto.llegadaEstimada?.let {
                        Text(
                            stringResource(R.string.entrega_llegada_estimada, PedidosVendedor.fechaYHoraLocal(it)),
                            modifier = Modifier.testTag("entrega_llegada_estimada"),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    dto.fechaProgramada?.let {
                        Text(
                            stringResource(R.string.entrega_llegada_programada, PedidosVendedor.fechaYHoraLocal(it)),
                            modifier = Modifier.testTag("entrega_programada"),
                        )
                    }

                    // Fecha de la última posición conocida del camión.
                    dto.vehiculo?.posicion?.let {
                        // This line appears only when both the vehicle and its position are
                        // present, and it shows the time of that position, not the coordinates.
                        Text(
                            stringResource(R.string.entrega_ultima_posicion, PedidosVendedor.fechaYHoraLocal(it.fecha)),
                            modifier = Modifier.testTag("entrega_ultima_posicion"),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // Explica por qué no hay mapa.
            when {
                // The branch order matters here. Any status other than "en_transito" shows the
                // not-departed text even if a position exists. Only an in-transit delivery without
                // a position gets the no-position text, and one with a position shows neither.
                // Both branches share the same test tag.
                dto.estadoCodigo != EntregasCliente.EN_CAMINO ->
                    Text(stringResource(R.string.entrega_sin_salir), modifier = Modifier.testTag("entrega_sin_mapa"))

                dto.vehiculo?.posicion == null ->
                    Text(stringResource(R.string.entrega_sin_posicion), modifier = Modifier.testTag("entrega_sin_mapa"))
            }

            // onActualizar is wired by the screen to model::cargar, so pressing this button
            // reloads the tracking data through the view model.
            OutlinedButton(onClick = onActualizar, modifier = Modifier.testTag("entrega_actualizar")) {
                Icon(Icons.Filled.Refresh, contentDescription = null)
                Spacer(Modifier.size(8.dp))
                Text(stringResource(R.string.refrescar))
            }
        }
    }
}
