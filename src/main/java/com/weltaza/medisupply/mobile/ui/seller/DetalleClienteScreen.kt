/*
 * Shows one client's details by collecting the view model's state and choosing one of three
 * layouts. While loading it shows a spinner. On an error it shows the message and, for some
 * errors, a retry button. When the data is ready it shows a scrolling list with the client's
 * fields, then the visits. Back navigation is handed to the caller through onVolver, and Dato
 * draws each label and value row.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.productos.Centrado

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetalleClienteScreen(viewModel: DetalleClienteViewModel, onVolver: () -> Unit) {
    // collectAsState re-runs this composable every time the view model's state emits, so each
    // branch below always reflects the latest state.
    val estado by viewModel.estado.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.cliente_detalle_titulo)) },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.cliente_volver)
                        )
                    }
                }
            )
        }
    ) { padding ->
        when (val s = estado) {
            is EstadoCliente.Cargando ->
                Centrado { CircularProgressIndicator() }
            is EstadoCliente.Error ->
                Centrado {
                    // The error state carries a string resource id instead of text, so the message
                    // is resolved here in the device's language.
                    Text(
                        stringResource(s.mensajeResId),
                        color = MaterialTheme.colorScheme.error
                    )
                    // Un cliente ajeno o no encontrado no ofrece reintento.
                    if (s.mensajeResId !=
                        R.string.cliente_ajeno &&
                        s.mensajeResId != R.string.cliente_no_encontrado
                    ) {
                        // The spacer and the button are both inside the condition, so the gap
                        // below the message appears only when there is a button to separate.
                        Spacer(Modifier.height(8.dp))
                        // The method reference hands reintentar to the button as its click
                        // handler. Any new state it produces reaches this screen through the
                        // collected estado.
                        Button(onClick = viewModel::reintentar) {
                            Text(stringResource(R.string.cliente_reintentar))
                        }
                    }
                }
            is EstadoCliente.Listo -> {
                val cliente = s.cliente
                // Only this branch applies the Scaffold's padding, which keeps the list below the
                // top bar. The 16dp horizontal padding is added on top of it.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(horizontal = 16.dp)
                ) {
                    // The name, the four data rows and the visits heading form a single list item,
                    // so they scroll as one block ahead of the visits.
                    item {
                        Text(
                            text = cliente.nombre,
                            style = MaterialTheme.typography.headlineSmall,
                            modifier =
                                Modifier
                                    .padding(top = 16.dp)
                                    .testTag("cliente_nombre")
                        )
                        Dato(etiqueta = R.string.cliente_tipo, valor = cliente.tipo)
                        // Optional fields fall back to a dash placeholder when null. Tipo has no
                        // fallback, so it is shown exactly as it is.
                        Dato(
                            etiqueta = R.string.cliente_ciudad,
                            valor = cliente.ciudad ?: "\u2014"
                        )
                        Dato(
                            etiqueta = R.string.cliente_telefono,
                            valor = cliente.telefono ?: "\u2014"
                        )
                        Dato(
                            etiqueta = R.string.cliente_direccion,
                            valor = cliente.direccion ?: "\u2014"
                        )
                        Text(
                            text = stringResource(R.string.cliente_visitas),
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(top = 24.dp, bottom = 8.dp)
                        )
                    }
                    // When the visit list is empty, items() below adds nothing, so this message is
                    // the only row under the heading.
                    if (cliente.visitas.isEmpty()) {
                        item {
                            Text(
                                stringResource(R.string.cliente_sin_visitas),
                                modifier = Modifier.padding(vertical = 8.dp)
                            )
                        }
                    }
                    // Keying by visit id lets the list keep each row's state when the visits
                    // change. Ids must be unique, because LazyColumn rejects duplicate keys at
                    // runtime.
                    items(
                        cliente.visitas,
                        key = { it.id }
                    ) { visita -> VisitaClienteItem(visita) }
                }
            }
        }
    }
}

/**
 * Etiqueta must be a string resource id, because it is passed straight to stringResource. Valor is
 * shown as given.
 */
@Composable
private fun Dato(
    etiqueta: Int,
    valor: String
) {
    // The 12dp top padding on each row spaces consecutive Dato entries apart.
    Column(modifier = Modifier.padding(top = 12.dp)) {
        Text(
            stringResource(etiqueta),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(valor, style = MaterialTheme.typography.bodyLarge)
    }
}
