/*
 * Shows the screen where a seller builds a new order: pick the client, add catalog products to the
 * cart, then confirm. NuevoPedidoScreen collects every flow of NuevoPedidoViewModel as Compose
 * state and sends user actions back to the view model's methods. The client list state drives the
 * body, which shows a spinner, an error or the form. Once a client is chosen, the catalog and the
 * order bar appear. When the view model publishes the created order, the screen navigates away
 * through onCreado.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.ClienteAsignadoDto
import com.weltaza.medisupply.mobile.ui.productos.Centrado
import com.weltaza.medisupply.mobile.ui.productos.ListaCatalogo
import com.weltaza.medisupply.mobile.ui.seller.EstadoCartera

/**
 * El PV crea un pedido: elige el cliente, añade productos del catálogo al carrito y, al
 * confirmar, salta al pedido recién creado.
 */
@Composable
fun NuevoPedidoScreen(
    viewModel: NuevoPedidoViewModel,
    onProducto: (Int) -> Unit,
    onCreado: (Int) -> Unit,
    onVolver: () -> Unit,
) {
    // Each collectAsState call recomposes the screen whenever that view model flow emits, so the
    // view model alone owns the order's state.
    val cartera by viewModel.clientes.collectAsState()
    val clienteId by viewModel.clienteId.collectAsState()
    val estadoCatalogo by viewModel.estadoCatalogo.collectAsState()
    val texto by viewModel.texto.collectAsState()
    val lineas by viewModel.lineas.collectAsState()
    val enviando by viewModel.enviando.collectAsState()
    val aviso by viewModel.aviso.collectAsState()
    val creado by viewModel.creado.collectAsState()

    // The effect is keyed on creado, so it reruns only when that value changes, not on every
    // recomposition. While creado is null it does nothing. Once an order appears, onCreado
    // receives its id once.
    LaunchedEffect(creado) { creado?.let { onCreado(it.id) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.nuevo_pedido_title)) },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.nuevo_pedido_back),
                        )
                    }
                },
            )
        },
        bottomBar = {
            if (clienteId != null) {
                // The order bar exists only once a client is chosen. Confirming and removing lines
                // go straight to the view model, while tapping a line reuses the same onProducto
                // navigation as the catalog.
                BarraDelPedido(
                    lineas = lineas,
                    ocupado = enviando,
                    aviso = aviso,
                    onOrdenar = viewModel::confirmar,
                    onQuitar = viewModel::quitar,
                    onProducto = onProducto,
                )
            }
        },
    ) { padding ->
        when (val estado = cartera) {
            is EstadoCartera.Cargando -> Centrado { CircularProgressIndicator() }
            is EstadoCartera.Error ->
                Centrado {
                    Text(
                        text = stringResource(estado.mensajeResId),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            is EstadoCartera.Lista ->
                Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                    // The selector is locked whenever the view model carries a visitaId, so an
                    // order started during a visit stays tied to that visit's client.
                    SelectorDeCliente(
                        clientes = estado.clientes,
                        elegido = clienteId,
                        fijo = viewModel.visitaId != null,
                        onElegir = viewModel::elegirCliente,
                    )
                    if (viewModel.visitaId != null) {
                        Text(
                            text = stringResource(R.string.pedido_durante_visita),
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .testTag("pedido_visita"),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Until a client is chosen, the catalog is replaced by a prompt, so products
                    // can't be browsed or added without a client.
                    if (clienteId == null) {
                        Centrado { Text(text = stringResource(R.string.pedido_elige_cliente)) }
                    } else {
                        // weight(1f) lets the list fill the column's leftover height below the
                        // selector. enPedido looks up the first cart line for the product
                        // and returns 0 when there is none. For example, with lineas holding
                        // product 7 at quantity 3, product 7 shows 3 and product 9 shows 0.
                        ListaCatalogo(
                            estado = estadoCatalogo,
                            texto = texto,
                            onBuscar = viewModel::buscar,
                            onReintentar = viewModel::reintentar,
                            onProducto = onProducto,
                            modifier = Modifier.weight(1f),
                            enPedido = { productoId ->
                                lineas.firstOrNull { it.productoId == productoId }?.cantidad ?: 0
                            },
                        )
                    }
                }
        }
    }
}

/**
 * Selector del cliente del pedido entre los asignados. Cuando el pedido nace durante una visita
 * el campo queda fijo: se ve el cliente, pero no se puede cambiar.
 */
@Composable
private fun SelectorDeCliente(
    clientes: List<ClienteAsignadoDto>,
    elegido: Int?,
    fijo: Boolean,
    onElegir: (Int) -> Unit,
) {
    // abierto is remembered across recompositions and is only ever set to true by the dropdown
    // button. This means that when the field is fixed, the menu can never open.
    var abierto by remember { mutableStateOf(false) }
    val etiqueta = stringResource(R.string.pedido_cliente)
    Box(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp)) {
        // The text shows the name of the client whose id equals elegido. If elegido is null or
        // matches no client, the field shows an empty string. Because the field is read-only and
        // onValueChange ignores input, the view model's clienteId is the only source of the shown
        // value.
        OutlinedTextField(
            value = clientes.firstOrNull { it.id == elegido }?.nombre.orEmpty(),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().testTag("pedido_cliente"),
            label = { Text(text = etiqueta) },
            trailingIcon = {
                if (!fijo) {
                    // The open button is omitted entirely when fijo, which removes the only way to
                    // set abierto.
                    IconButton(
                        onClick = { abierto = true },
                        modifier = Modifier.testTag("pedido_cliente_abrir"),
                    ) {
                        Icon(
                            imageVector = Icons.Default.ArrowDropDown,
                            contentDescription = etiqueta,
                        )
                    }
                }
            },
            readOnly = true,
            enabled = !fijo,
        )
        // Picking an item reports the client's id through onElegir before closing the menu.
        // Dismissing by tapping outside only closes the menu and leaves the selection unchanged.
        DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            clientes.forEach { c ->
                DropdownMenuItem(
                    text = { Text(text = c.nombre) },
                    onClick = {
                        onElegir(c.id)
                        abierto = false
                    },
                )
            }
        }
    }
}
