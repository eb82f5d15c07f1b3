/*
 * Builds the screen for starting a new order: a read-only client field, a searchable product
 * catalog and an order bar at the bottom, all driven by flows collected from NuevaOrdenViewModel.
 * User actions go back as calls on the view model (buscar, cargar, quitar, confirmar,
 * aceptarFechaMasTemprana, descartarFechaImposible) or as navigation callbacks supplied by the
 * caller. Confirming takes two steps: the bar sets local state that opens a date dialog, and
 * accepting it calls confirmar. When the view model publishes a created order, its id is handed to
 * onCreado. ListaCatalogo renders the catalog state and marks products already in the order, and
 * Centrado centers the loading, error and empty messages.
 */
package com.weltaza.medisupply.mobile.ui.productos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.pedidos.BarraDelPedido
import com.weltaza.medisupply.mobile.ui.pedidos.ConfirmarOrden
import com.weltaza.medisupply.mobile.ui.pedidos.FechaImposible

/**
 * Selección de productos para una nueva orden, con la barra del pedido y su confirmación.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NuevaOrdenScreen(
    viewModel: NuevaOrdenViewModel,
    onProducto: (id: Int) -> Unit,
    onCreado: (pedidoId: Int) -> Unit,
    onVolver: () -> Unit,
) {
    // Each collectAsState subscribes to a view-model flow, so any new emission recomposes the
    // screen with the latest value.
    val estado by viewModel.estado.collectAsState()
    val texto by viewModel.texto.collectAsState()
    val carrito by viewModel.estadoCarrito.collectAsState()
    val lineas by viewModel.lineas.collectAsState()
    val enviando by viewModel.enviando.collectAsState()
    val aviso by viewModel.aviso.collectAsState()
    val fechaDeseada by viewModel.fechaDeseada.collectAsState()
    val fechaImposible by viewModel.fechaImposible.collectAsState()
    val creado by viewModel.creado.collectAsState()

    // Held only in remember, not in the view model, so it resets whenever this composable leaves
    // composition.
    var mostrarConfirmacion by remember { mutableStateOf(false) }

    // Keyed on creado, so the effect restarts only when the created order changes. While it is
    // null nothing happens; each new non-null value triggers onCreado once.
    LaunchedEffect(creado) {
        creado?.let { onCreado(it.id) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nueva_orden_titulo)) },
                navigationIcon = {
                    IconButton(onClick = onVolver) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                },
            )
        },
        bottomBar = {
            BarraDelPedido(
                lineas = lineas,
                ocupado = enviando,
                aviso = aviso,
                onOrdenar = { mostrarConfirmacion = true },
                onQuitar = viewModel::quitar,
                onProducto = onProducto,
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Disabled, read-only and with a no-op onValueChange, the field only displays the
            // cart's client, and it shows empty text while carrito is still null.
            OutlinedTextField(
                value = carrito?.cliente ?: "",
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, top = 16.dp)
                    .testTag("pedido_cliente"),
                enabled = false,
                readOnly = true,
                label = { Text(stringResource(R.string.pedido_cliente)) },
            )

            // weight(1f) gives the catalog whatever height remains below the client field.
            // enPedido scans lineas on every call and returns the first matching line's quantity,
            // or 0. For example, lines [{productoId 7, cantidad 3}] yield 3 for product 7 and 0
            // for every other product.
            ListaCatalogo(
                estado = estado,
                texto = texto,
                onBuscar = viewModel::buscar,
                onReintentar = viewModel::cargar,
                onProducto = onProducto,
                modifier = Modifier.weight(1f),
                // Cantidad ya pedida de cada producto, según las líneas actuales del pedido.
                enPedido = { id -> lineas.firstOrNull { it.productoId == id }?.cantidad ?: 0 },
            )
        }
    }

    // The dialog shows only when the cart is loaded, the user has asked to confirm and at least
    // one line exists, so emptying the order hides it. Both limit dates are parsed with
    // LocalDate.parse, which accepts only ISO text (yyyy-MM-dd) and throws otherwise. Date changes
    // are written straight into viewModel.fechaDeseada. Confirming closes the dialog before
    // calling confirmar.
    carrito?.takeIf { mostrarConfirmacion && lineas.isNotEmpty() }?.let { dto ->
        ConfirmarOrden(
            lineas = lineas,
            masTemprana = java.time.LocalDate.parse(dto.fechaEntregaMasTemprana),
            maxima = java.time.LocalDate.parse(dto.fechaEntregaMaxima),
            fecha = fechaDeseada,
            onFecha = { viewModel.fechaDeseada.value = it },
            onConfirmar = { mostrarConfirmacion = false; viewModel.confirmar() },
            onCancelar = { mostrarConfirmacion = false },
        )
    }

    // La fecha deseada no es posible: se ofrece aceptar la más temprana o descartar el aviso.
    fechaImposible?.let { degradada ->
        FechaImposible(
            fechaMasTemprana = degradada,
            onAceptar = viewModel::aceptarFechaMasTemprana,
            onCancelar = viewModel::descartarFechaImposible,
        )
    }
}

/**
 * Búsqueda + catálogo de productos. [enPedido] cantidad ya pedida de cada producto
 * (0 = no está en el pedido).
 */
@Composable
fun ListaCatalogo(
    estado: EstadoCatalogo,
    texto: String,
    onBuscar: (String) -> Unit,
    onReintentar: () -> Unit,
    onProducto: (id: Int) -> Unit,
    modifier: Modifier = Modifier,
    enPedido: (productoId: Int) -> Int = { 0 },
) {
    Column(modifier) {
        // A controlled field: it shows texto and forwards every keystroke to onBuscar, so the
        // typed text appears only once the caller updates texto.
        OutlinedTextField(
            value = texto,
            onValueChange = onBuscar,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .testTag("buscar_producto"),
            label = { Text(stringResource(R.string.buscar_producto)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
        )

        // Cargando shows a spinner. Error shows its string resource with a retry button wired to
        // onReintentar. Lista shows the products, or a no-products message when the list is empty.
        when (estado) {
            is EstadoCatalogo.Cargando ->
                Centrado { CircularProgressIndicator() }

            is EstadoCatalogo.Error ->
                Centrado {
                    Text(stringResource(estado.mensajeResId), color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = onReintentar) { Text(stringResource(R.string.reintentar)) }
                }

            is EstadoCatalogo.Lista ->
                if (estado.productos.isEmpty()) {
                    Centrado { Text(stringResource(R.string.sin_productos)) }
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Rows are keyed by product id, so each row's state stays with its product
                        // when the list changes. Ids must be unique within the list, because
                        // LazyColumn rejects duplicate keys.
                        items(estado.productos, key = { it.id }) { producto ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onProducto(producto.id) }
                                    .padding(horizontal = 16.dp, vertical = 12.dp)
                                    .testTag("producto_${producto.id}"),
                            ) {
                                Text(producto.nombre, style = MaterialTheme.typography.bodyLarge)
                                // CatalogoProductos.precio formats the amount with its currency
                                // code. When it returns null, the sin_precio text is shown
                                // instead.
                                Text(
                                    text = CatalogoProductos.precio(producto.precio, producto.monedaCodigo)
                                        ?: stringResource(R.string.sin_precio),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // The badge appears only for a positive count. A result of 0,
                                // which is also what the default enPedido returns, hides it.
                                val cantidad = enPedido(producto.id)
                                if (cantidad > 0) {
                                    Text(
                                        text = stringResource(R.string.pedido_en_el_pedido, cantidad),
                                        color = MaterialTheme.colorScheme.primary,
                                        style = MaterialTheme.typography.bodyMedium,
                                        modifier = Modifier.testTag("en_pedido_${producto.id}"),
                                    )
                                }
                            }
                            // The divider follows every row, including the last one.
                            HorizontalDivider()
                        }
                    }
                }
        }
    }
}

/**
 * Fills the available space with 24dp of padding and centers its content on both axes, stacking
 * several children vertically, as the Error branch does with its message, spacer and button.
 */
@Composable
fun Centrado(contenido: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            contenido()
        }
    }
}
