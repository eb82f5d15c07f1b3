/*
 * Shows one product's detail and lets the user pick a quantity to add to an order. The screen
 * collects the view model's estado and shows a spinner, an error with a retry button, or the
 * detail body. Detail lays out info, stock and price cards, a toggle for sanitary registrations,
 * and then AgregarAlPedido, which sends the dto and the chosen quantity to onAgregar. The toggle
 * flag and the quantity text are held in local remembered state. Stock, price and date formatting
 * come from CatalogoProductos, and quantity validation comes from PedidosVendedor.
 */
package com.weltaza.medisupply.mobile.ui.productos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor

/**
 * cantidadInicial only sets the starting value of the quantity field, and onAgregar is called only
 * from the add button in AgregarAlPedido.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetalleProductoScreen(
    viewModel: DetalleProductoViewModel,
    onVolver: () -> Unit,
    onAgregar: (DetalleProductoDto, Int) -> Unit,
    cantidadInicial: Int = 1,
) {
    // Delegating through collectAsState makes the screen recompose whenever viewModel.estado emits
    // a new value.
    val estado by viewModel.estado.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.producto_detalle_titulo)) },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.volver),
                        )
                    }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Binding estado to detalle lets each branch smart-cast it and read mensajeResId or
            // producto directly.
            when (val detalle = estado) {
                is EstadoDetalle.Cargando -> Centrado {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.catalogo_cargando))
                }
                is EstadoDetalle.Error -> Centrado {
                    Text(
                        text = stringResource(detalle.mensajeResId),
                        modifier = Modifier.testTag("error_detalle"),
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The retry is handed to the view model, and the screen changes only when a
                    // new estado arrives.
                    Button(onClick = viewModel::cargar, modifier = Modifier.testTag("reintentar")) {
                        Text(stringResource(R.string.reintentar))
                    }
                }
                is EstadoDetalle.Listo -> Detalle(detalle.producto, onAgregar, cantidadInicial)
            }
        }
    }
}

@Composable
private fun Detalle(
    dto: DetalleProductoDto,
    onAgregar: (DetalleProductoDto, Int) -> Unit,
    cantidadInicial: Int,
) {
    // This flag lives only while Detalle stays in composition, so leaving the Listo state and
    // coming back starts with the registrations hidden again.
    var mostrarNormativa by remember { mutableStateOf(false) }
    // Whether the product is sold out is decided by CatalogoProductos, not from the stock number
    // here.
    val agotado = CatalogoProductos.agotado(dto)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(dto.nombre, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        dto.descripcion?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Fila(stringResource(R.string.producto_referencia), dto.sku)
                // A null category shows a dash so the row keeps its value column.
                Fila(stringResource(R.string.producto_categoria), dto.categoria ?: "—")
                Fila(stringResource(R.string.producto_fabricante), dto.fabricante)
                // Only the first provider is shown, and an empty provider list shows the
                // no-provider string instead.
                Fila(
                    stringResource(R.string.producto_proveedor),
                    dto.proveedores.firstOrNull()?.nombre
                        ?: stringResource(R.string.producto_sin_proveedor),
                )
                Fila(stringResource(R.string.producto_pais), dto.paisCodigo)
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (agotado) {
                    Text(
                        stringResource(R.string.producto_agotado),
                        modifier = Modifier.testTag("agotado"),
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.Bold,
                    )
                } else {
                    Text(
                        stringResource(R.string.producto_disponible, dto.inventario.disponible),
                        modifier = Modifier.testTag("disponible"),
                        fontWeight = FontWeight.Bold,
                    )
                }
                // When bodegaDespacho is null, no dispatch line is shown at all.
                dto.bodegaDespacho?.let {
                    Text(stringResource(R.string.producto_despacha, it.bodega, it.centro))
                }
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(R.string.producto_precio), style = MaterialTheme.typography.labelLarge)
                // A null result from precio shows the no-price string, and a null dto.precio also
                // disables the add button below.
                Text(
                    CatalogoProductos.precio(dto.precio, dto.monedaCodigo)
                        ?: stringResource(R.string.sin_precio),
                    style = MaterialTheme.typography.titleLarge,
                )
                // The last-change line appears only when fecha returns a non-null formatted value.
                CatalogoProductos.fecha(dto.precioActualizadoEn)?.let {
                    Text(stringResource(R.string.producto_ultimo_cambio, it))
                }
            }
        }

        // Each tap flips mostrarNormativa, so the same button both opens and closes the
        // registration list.
        OutlinedButton(
            onClick = { mostrarNormativa = !mostrarNormativa },
            modifier = Modifier.fillMaxWidth().testTag("normativa"),
        ) {
            Text(stringResource(R.string.producto_registro_sanitario))
        }
        if (mostrarNormativa) {
            // An empty registration list shows a placeholder instead of an empty space.
            if (dto.normativas.registros.isEmpty()) {
                Text(stringResource(R.string.producto_sin_registros))
            } else {
                dto.normativas.registros.forEach { registro ->
                    Text(
                        stringResource(
                            R.string.producto_registro,
                            registro.normaSanitaria,
                            registro.numero,
                            registro.fechaVencimiento,
                        ),
                    )
                }
            }
        }

        AgregarAlPedido(dto, cantidadInicial, onAgregar)
    }
}

@Composable
private fun AgregarAlPedido(
    dto: DetalleProductoDto,
    cantidadInicial: Int,
    onAgregar: (DetalleProductoDto, Int) -> Unit,
) {
    // The quantity is kept as text so the field can be empty while typing. remember has no key, so
    // a later cantidadInicial does not reset what the user entered.
    var cantidadTexto by remember { mutableStateOf(cantidadInicial.toString()) }
    // An empty field gives null, which disables the add button and makes the stepper buttons fall
    // back to their defaults.
    val cantidad = cantidadTexto.toIntOrNull()
    val disponible = dto.inventario.disponible

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null quantity counts as 1, and the result never goes below 1. For example, "3" becomes
        // "2", while "1" and "" both become "1".
        OutlinedButton(
            onClick = { cantidadTexto = ((cantidad ?: 1) - 1).coerceAtLeast(1).toString() },
            modifier = Modifier.testTag("cantidad_menos"),
        ) { Icon(Icons.Default.Remove, contentDescription = stringResource(R.string.disminuir)) }
        // Because typed input is cut to five digits, a typed value is at most 99999 and always
        // parses as an Int.
        OutlinedTextField(
            value = cantidadTexto,
            // Only digits, at most five of them
            onValueChange = { cantidadTexto = it.filter(Char::isDigit).take(5) },
            modifier = Modifier.width(120.dp).testTag("cantidad"),
            label = { Text(stringResource(R.string.pedido_cantidad)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        // An empty field becomes "1". The five-digit cap applies only to typing, so tapping plus
        // on 99999 gives 100000.
        OutlinedButton(
            onClick = { cantidadTexto = ((cantidad ?: 0) + 1).toString() },
            modifier = Modifier.testTag("cantidad_mas"),
        ) { Icon(Icons.Default.Add, contentDescription = stringResource(R.string.aumentar)) }
    }
    // The warning appears only when there is positive stock. With disponible 5, a quantity of 8
    // shows "only 5". With disponible 0 there is no warning here, because the stock card already
    // shows the sold-out state.
    if (cantidad != null && cantidad > disponible && disponible > 0) {
        Text(
            stringResource(R.string.pedido_solo_hay, disponible),
            modifier = Modifier.testTag("solo_hay"),
            color = MaterialTheme.colorScheme.error,
        )
    }

    // Adding needs both a quantity that PedidosVendedor accepts for this stock and a non-null
    // price.
    val cantidadOk = PedidosVendedor.cantidadValida(cantidad, disponible) && dto.precio != null
    Button(
        onClick = { cantidad?.let { onAgregar(dto, it) } },
        modifier = Modifier.fillMaxWidth().testTag("agregar"),
        enabled = cantidadOk,
    ) {
        Text(stringResource(R.string.anadir_al_pedido))
    }
}

/**
 * Lays out a label in the surface-variant color on the left and its value on the right, aligned to
 * the top so a long value that wraps keeps the label at its first line.
 */
@Composable
private fun Fila(etiqueta: String, valor: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(etiqueta, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(valor)
    }
}
