/*
 * Shows the seller's assigned client portfolio as a Compose screen driven by a ClientesViewModel.
 * It collects two state flows from the view model, the portfolio state and the search text, and
 * recomposes whenever either changes. The state selects one of three bodies: a spinner while
 * loading, an error message with a retry button, or the client list. Typing in the search field
 * goes back to the view model through buscar, and the rows shown are the portfolio filtered by the
 * current text. Taps report only the client id upward, and all navigation is left to the callbacks
 * passed in.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
 * Pantalla "Mis Clientes": el vendedor ve su cartera de clientes asignados y la filtra
 * con un texto de búsqueda. Estados: cargando / error / lista (vacía o con resultados),
 * reutilizando [Centrado] y [MediSupplyTopAppBar].
 */
@Composable
fun ClientesScreen(
    viewModel: ClientesViewModel,
    onCliente: (Int) -> Unit,
    onOrdenes: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onVisitas: () -> Unit = {},
) {
    // Delegated through collectAsState, so every new value the view model emits triggers a
    // recomposition of this function.
    val estado by viewModel.estado.collectAsState()
    val texto by viewModel.texto.collectAsState()

    // The bottom bar gets the Clients tab as the current one, along with the visits and orders
    // callbacks.
    Scaffold(
        topBar = { MediSupplyTopAppBar(onNavigateToSettings) },
        bottomBar = {
            SellerBottomNavigationBar(
                PestanaVendedor.Clientes,
                onVisitas,
                onOrdenes,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.nav_clients),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )

            // Copying the state into a local lets the branches smart-cast it to Error or Lista,
            // because a delegated property cannot be smart-cast.
            when (val actual = estado) {
                is EstadoCartera.Cargando -> Centrado { CircularProgressIndicator() }
                is EstadoCartera.Error -> Centrado {
                    Text(
                        text = stringResource(actual.mensajeResId),
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Retry hands control back to the view model's cargar; the screen itself never
                    // changes the state, it only renders whatever state comes next.
                    Button(onClick = viewModel::cargar) {
                        Text(stringResource(R.string.catalog_retry))
                    }
                }
                is EstadoCartera.Lista -> {
                    // Vacío ≠ error: el vendedor no tiene cartera asignada todavía.
                    if (actual.clientes.isEmpty()) {
                        Centrado { Text(stringResource(R.string.clients_empty)) }
                    } else {
                        // The search field appears only when the portfolio has clients, so an
                        // empty portfolio shows its message with no field. The text lives in the
                        // view model, so it persists across recompositions.
                        OutlinedTextField(
                            value = texto,
                            onValueChange = viewModel::buscar,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                                .testTag("buscar_cliente"),
                            label = { Text(stringResource(R.string.clients_search)) },
                            leadingIcon = {
                                Icon(Icons.Default.Search, contentDescription = null)
                            },
                            singleLine = true,
                        )

                        // Filtering runs inside the composition and is recomputed on each
                        // recomposition, so each keystroke that updates texto filters the full
                        // list again. An empty result gets its own message, kept separate from the
                        // empty-portfolio case.
                        val filtrados = CarteraClientes.filtrar(actual.clientes, texto)
                        if (filtrados.isEmpty()) {
                            // La búsqueda no coincide con ningún cliente de la cartera.
                            Centrado { Text(stringResource(R.string.clients_empty_search)) }
                        } else {
                            LazyColumn(modifier = Modifier.fillMaxSize()) {
                                // Keying rows by id keeps each row's identity while the filter
                                // adds and removes items. Ids must be unique within the filtered
                                // list, because LazyColumn rejects duplicate keys. The same id
                                // also feeds the row's test tag and the onCliente callback.
                                items(filtrados, key = { it.id }) { cliente ->
                                    ListItem(
                                        headlineContent = { Text(cliente.nombre) },
                                        supportingContent = {
                                            Text(
                                                "${cliente.documento} · ${cliente.cxcPesos} CXC",
                                            )
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .testTag("cliente_${cliente.id}")
                                            .clickable { onCliente(cliente.id) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
