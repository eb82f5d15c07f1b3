/*
 * Draws the bottom bar of a sales order from a cart list that the caller owns, keeping only one
 * local flag of its own: whether the detail is expanded. Each line's amount comes from
 * PedidosVendedor.subtotal and the cart total from PedidosVendedor.total, and both are formatted
 * through CatalogoProductos.precio. User actions are not handled here; they go back out as
 * onOrdenar, onQuitar(productoId) and onProducto(productoId), and the caller is expected to
 * recompose the bar with the new list. The ocupado and aviso parameters only change what is
 * enabled or shown.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos

/**
 * Barra inferior del pedido. Desplegada, muestra el carrito como lista **vertical** con cada
 * producto y su subtotal (cantidad × precio); si un producto quedo por encima del inventario,
 * se indica "Solo hay N" bajo su linea. Bajo la lista va el total. Si hay un aviso, se muestra
 * en color de error. Debajo, el boton para generar el pedido con el numero de lineas y uno
 * para desplegar/ocultar el detalle.
 */
@Composable
fun BarraDelPedido(
    lineas: List<LineaCarrito>,
    ocupado: Boolean,
    aviso: Aviso?,
    onOrdenar: () -> Unit,
    onQuitar: (Int) -> Unit,
    onProducto: (Int) -> Unit,
) {
    // Mostrar/ocultar el detalle del pedido (ver); oculto por defecto.
    var mostrarPedido by remember { mutableStateOf(false) }
    // The whole bar sits on one elevated Surface, so the expanded detail, the warning and the
    // buttons lift together as a single panel.
    Surface(tonalElevation = 3.dp, shadowElevation = 8.dp) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Detalle del pedido (productos, subtotales y total): solo si esta desplegado
            // y el carrito no esta vacio.
            if (mostrarPedido && lineas.isNotEmpty()) {
                // The height is capped at 240dp and scrolls inside that cap. Because the scroll
                // state is remembered inside the if block, it is discarded when the detail is
                // hidden and starts again at the top when reopened.
                Column(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp)
                        .verticalScroll(rememberScrollState()).testTag("pedido_lineas"),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Lista vertical de productos del carrito. Toda la fila (nombre,
                    // subtotal y estado) es clicable para revisar el producto.
                    val noAplica = "—"
                    // Every line is composed at once with no lazy list, each row followed by a
                    // divider, so the last divider separates the final product from the total.
                    lineas.forEach { linea ->
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable { onProducto(linea.productoId) }
                                .padding(vertical = 4.dp)
                                .testTag("linea_${linea.productoId}"),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the text column all the width the delete button
                            // does not use, so long names wrap instead of pushing the button off
                            // the row.
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                Text(
                                    text = linea.nombre,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                                // A null result from the formatter falls back to the dash defined
                                // above. The string receives two arguments, the quantity first and
                                // then the formatted subtotal or the dash.
                                val subtotal = CatalogoProductos.precio(PedidosVendedor.subtotal(linea), linea.monedaCodigo)
                                Text(
                                    text = stringResource(R.string.pedido_linea, linea.cantidad, subtotal ?: noAplica),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // Si el inventario bajo y esta linea quedo por encima, lo indicamos.
                                if (linea.cantidad > linea.disponible) {
                                    // This shows only when the quantity strictly exceeds stock:
                                    // with cantidad 5 and disponible 3 the warning carries 3,
                                    // while cantidad 3 and disponible 3 shows nothing.
                                    Text(
                                        text = stringResource(R.string.pedido_solo_hay, linea.disponible),
                                        color = MaterialTheme.colorScheme.error,
                                        modifier = Modifier.testTag("solo_hay_${linea.productoId}"),
                                    )
                                }
                            }
                            // The delete button sits inside the clickable row but handles its own
                            // tap, so pressing it calls onQuitar and not onProducto; the line only
                            // disappears once the caller passes a list without it.
                            IconButton(
                                onClick = { onQuitar(linea.productoId) },
                                modifier = Modifier.testTag("quitar_${linea.productoId}"),
                            ) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.pedido_quitar)) }
                        }
                        HorizontalDivider()
                    }
                    // Total al final del carrito, en la moneda de la primera linea.
                    val total = CatalogoProductos.precio(PedidosVendedor.total(lineas), lineas.first().monedaCodigo)
                    // lines.first() cannot throw here because this block runs only when the list
                    // is non-empty. A null formatted total shows the dash.
                    Text(
                        text = stringResource(R.string.pedido_total, total ?: noAplica),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 8.dp).testTag("pedido_total_carrito"),
                    )
                }
            }
            // El mensaje del aviso, en color de error.
            if (aviso != null) {
                // The warning's arguments are spread into the vararg of stringResource, so their
                // count and order must match the placeholders of aviso.resId.
                val texto = stringResource(aviso.resId, *aviso.args.toTypedArray())
                Text(texto, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("pedido_error"))
            }

            // Controles de abajo en una fila centrada: generar pedido y ver detalle.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Generar pedido: icono de check (sin texto) con badge del numero de lineas.
                // Se deshabilita mientras se envia o si el carrito esta vacio.
                Button(
                    onClick = onOrdenar,
                    enabled = !ocupado && lineas.isNotEmpty(),
                    modifier = Modifier.testTag("ordenar"),
                ) {
                    // The badge counts cart lines, not units: two lines with quantities 3 and 5
                    // show 2. With an empty cart the badge disappears and the button is already
                    // disabled.
                    BadgedBox(badge = { if (lineas.isNotEmpty()) Badge { Text("${lineas.size}") } }) {
                        // The button has no visible text, so this content description is its only
                        // accessible label.
                        Icon(Icons.Default.Check, contentDescription = stringResource(R.string.pedido_generar))
                    }
                }
                // Ver el detalle del pedido: flecha hacia abajo (expandido) / arriba (oculto).
                FilledTonalIconButton(
                    onClick = { mostrarPedido = !mostrarPedido },
                    enabled = lineas.isNotEmpty(),
                    modifier = Modifier.testTag("ver_pedido"),
                ) {
                    // The arrow points down while expanded and up while hidden. If the cart
                    // empties while expanded, the flag stays true and the button is disabled, so
                    // the detail reappears open, with the down arrow, as soon as a product is
                    // added again.
                    Icon(
                        imageVector = if (mostrarPedido) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowUp,
                        contentDescription = stringResource(R.string.pedido_ver),
                    )
                }
            }
        }
    }
}
