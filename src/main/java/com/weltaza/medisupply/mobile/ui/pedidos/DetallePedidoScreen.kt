/*
 * Shows one order's detail screen driven by the view model's estado, which moves through loading,
 * error and loaded states. DetallePedidoScreen owns the Scaffold and picks the body for each
 * state, and only the loaded state reaches Pedido. Pedido lays out a scrolling column with the
 * customer, total, status, delivery date, tracking and lines. Every amount is formatted with the
 * order's own currency code. The delCliente flag travels from the screen into Pedido and decides
 * whether the customer view (stage and tracking) or the seller view (status only) is shown.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto
import com.weltaza.medisupply.mobile.data.models.EtapaPedidoDto
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.Centrado

/**
 * Detalle de un pedido: cliente, total en la moneda de la orden, estado,
 * fecha de entrega y las líneas con cantidad, precio y subtotal de cada
 * producto. Un pedido ajeno o inexistente muestra solo el mensaje; el
 * resto de errores ofrece reintentar.
 */
@Composable
fun DetallePedidoScreen(
    viewModel: DetallePedidoViewModel,
    onVolver: () -> Unit,
    /** Vista del cliente: muestra la etapa y la línea de seguimiento. */
    delCliente: Boolean = false,
) {
    // Collects the view model's estado into Compose state, so each new value recomposes both the
    // top bar and the body.
    val estado by viewModel.estado.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    val pedido = estado
                    val titulo = if (pedido is EstadoPedido.Listo) {
                        // The order number appears in the title only once the order has loaded;
                        // while loading or on error the generic orders label is shown, under the
                        // same test tag.
                        stringResource(R.string.pedido_titulo, pedido.pedido.id)
                    } else {
                        stringResource(R.string.nav_orders)
                    }
                    Text(titulo, modifier = Modifier.testTag("pedido_numero"))
                },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        // The back icon only calls onVolver, so the caller decides where
                        // navigation goes.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.nav_back),
                        )
                    }
                },
            )
        },
    ) { padding ->
        when (val pedido = estado) {
            is EstadoPedido.Cargando -> Centrado { CircularProgressIndicator() }
            is EstadoPedido.Error -> Centrado {
                // The error text comes from the resource id carried by the error state, so the
                // view model chooses the message.
                Text(
                    text = stringResource(pedido.mensajeResId),
                    color = MaterialTheme.colorScheme.error,
                )
                // Un pedido ajeno o inexistente se queda en el mensaje:
                // no tiene sentido reintentar.
                val sinReintento = pedido.mensajeResId == R.string.pedido_cliente_ajeno ||
                    pedido.mensajeResId == R.string.pedido_no_encontrado
                // Any error other than the two excluded ids gets a retry button below the message.
                if (!sinReintento) {
                    Spacer(Modifier.height(8.dp))
                    // remember keyed on viewModel keeps the same onClick lambda across
                    // recompositions and rebuilds it only if a different view model is passed.
                    Button(onClick = remember(viewModel) { { viewModel.reintentar() } }) {
                        Text(stringResource(R.string.cat_retry))
                    }
                }
            }
            is EstadoPedido.Listo -> Pedido(pedido.pedido, delCliente, Modifier.padding(padding))
        }
    }
}

/**
 * Receives the Scaffold's inner padding through modifier and applies it before the scroll and the
 * extra 16dp, so the content starts below the top bar.
 */
@Composable
private fun Pedido(dto: DetallePedidoDto, delCliente: Boolean, modifier: Modifier) {
    // verticalScroll lets a long list of lines scroll as one column, with 12dp between each direct
    // child.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = dto.cliente,
            modifier = Modifier.testTag("pedido_cliente_nombre"),
            style = MaterialTheme.typography.headlineSmall,
        )
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = stringResource(R.string.pedido_total_orden),
                    style = MaterialTheme.typography.labelLarge,
                )
                // When precio returns null for the total or the currency, a dash is shown instead
                // of an empty field.
                Text(
                    // La orden lleva su propia moneda: se formatea con esa.
                    text = CatalogoProductos.precio(dto.total, dto.monedaCodigo) ?: "—",
                    modifier = Modifier.testTag("pedido_total"),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                // El cliente ve la etapa (o el estado si no hay etapa);
                // el vendedor, el estado.
                val etapa = if (delCliente) dto.etapa ?: dto.estado else dto.estado
                Text(
                    text = stringResource(R.string.pedido_estado, etapa),
                    modifier = Modifier.testTag("pedido_estado"),
                )
                // Only the exact motivo "sin_existencias" adds the out-of-stock notice; any other
                // motivo, or null, shows nothing extra.
                if (dto.motivo == "sin_existencias") {
                    Text(
                        text = stringResource(R.string.pedido_motivo_sin_existencias),
                        modifier = Modifier.testTag("pedido_motivo"),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
        // With no estimated delivery date the whole line is left out, not shown empty.
        dto.fechaEntregaEstimada?.let { fecha ->
            Text(
                text = stringResource(R.string.pedido_entrega, fecha),
                modifier = Modifier.testTag("pedido_entrega"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // The visit note depends only on whether visitaId is present, not on its value.
        if (dto.visitaId != null) {
            Text(
                text = stringResource(R.string.pedido_de_visita),
                modifier = Modifier.testTag("pedido_de_visita"),
                color = MaterialTheme.colorScheme.primary,
            )
        }
        // Tracking appears only in the customer view and only when there is at least one stage, so
        // Seguimiento never receives an empty list from here.
        if (delCliente && dto.etapas.isNotEmpty()) {
            Seguimiento(etapas = dto.etapas)
        }

        Text(
            text = stringResource(R.string.pedido_detalle),
            style = MaterialTheme.typography.labelLarge,
        )
        // Each line gets its own test tag built from productoId, so tests can find a product's row
        // by its id.
        dto.lineas.forEach { linea ->
            Column(Modifier.fillMaxWidth().testTag("linea_${linea.productoId}")) {
                Text(linea.producto, style = MaterialTheme.typography.bodyLarge)
                // Unit price and subtotal are passed as already-formatted strings into the line
                // template with the quantity; each one falls back to a dash on its own.
                Text(
                    text = stringResource(
                        R.string.pedido_linea_detalle,
                        linea.cantidad,
                        // Las líneas se formatean con la moneda de la orden.
                        CatalogoProductos.precio(linea.precioUnitario, dto.monedaCodigo) ?: "—",
                        CatalogoProductos.precio(linea.subtotal, dto.monedaCodigo) ?: "—",
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // A divider follows every line, including the last one.
            HorizontalDivider()
        }
    }
}

/**
 * Línea de tiempo del seguimiento del pedido: cada etapa con su hora
 * local de inicio y la actual (la última) destacada. Etiquetas de prueba
 * `pedido_etapas` y un `etapa_<n>` por paso.
 */
@Composable
private fun Seguimiento(etapas: List<EtapaPedidoDto>) {
    // The heading is emitted outside the stage column, so it sits as a sibling in the caller's
    // Column and gets that Column's 12dp spacing.
    Text(
        text = stringResource(R.string.pedido_seguimiento),
        style = MaterialTheme.typography.labelLarge,
    )
    Column(Modifier.fillMaxWidth().testTag("pedido_etapas")) {
        // The list is assumed to be in chronological order; the position alone decides which stage
        // counts as the current one.
        etapas.forEachIndexed { i, paso ->
            val actual = i == etapas.lastIndex
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp)
                    .semantics(mergeDescendants = true) {}
                    .testTag("etapa_$i"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 12dp circle marks each step and takes the primary colour only on the current
                // stage.
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .background(
                            if (actual) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            CircleShape,
                        ),
                )
                Spacer(Modifier.width(12.dp))
                // weight(1f) lets the stage name fill the free width, which pushes the time to the
                // end of the row.
                Text(
                    text = paso.etapa,
                    modifier = Modifier.weight(1f),
                    color = if (actual) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (actual) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The stage's desde value is formatted by PedidosVendedor.fechaYHoraLocal, the
                // same helper used elsewhere, so the times match its format.
                Text(
                    text = PedidosVendedor.fechaYHoraLocal(paso.desde),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
