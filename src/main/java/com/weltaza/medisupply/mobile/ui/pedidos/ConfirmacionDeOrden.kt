/*
 * Builds the dialogs for confirming an order: a summary with a delivery-date choice, a calendar
 * limited to a window of days, and a warning when the requested date cannot be met. The chosen
 * date is owned by the caller: ConfirmarOrden only shows the date it is given and reports changes
 * through onFecha, so the caller must pass the new value back in for the text and buttons to
 * change. The only local state is whether the calendar is open. FechaImposible stands apart, and
 * the caller decides when to show it.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import java.time.LocalDate

/**
 * El resumen antes de enviar el pedido: cada línea con cantidad, precio
 * unitario y subtotal, el total y la fecha de entrega.
 *
 * Sin [fecha] la entrega es «lo antes posible» ([masTemprana]). Un botón abre
 * el calendario para escoger un día entre [masTemprana] y [maxima]; si ya hay
 * un día escogido, otro botón vuelve a «lo antes posible» con [onFecha]`(null)`.
 */
@Composable
internal fun ConfirmarOrden(
    lineas: List<LineaCarrito>,
    masTemprana: LocalDate,
    maxima: LocalDate,
    fecha: LocalDate?,
    onFecha: (LocalDate?) -> Unit,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // Held with remember, so it survives recomposition but is not saved across configuration
    // changes; true means the calendar dialog is drawn over the summary.
    var mostrarCalendario by remember { mutableStateOf(false) }

    // Dismissing the dialog by tapping outside or pressing back runs onCancelar, the same as the
    // cancel button.
    AlertDialog(
        onDismissRequest = onCancelar,
        confirmButton = {
            Button(
                onClick = onConfirmar,
                modifier = Modifier.testTag("confirmar_orden"),
            ) { Text(stringResource(R.string.pedido_enviar)) }
        },
        dismissButton = {
            TextButton(onClick = onCancelar) { Text(stringResource(R.string.monitoreo_cancelar)) }
        },
        title = { Text(stringResource(R.string.pedido_confirmar_titulo)) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .testTag("confirmar_resumen"),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each line adds a name row and a detail row; with an empty list only the divider,
                // total and delivery rows remain.
                lineas.forEach { linea ->
                    Text(linea.nombre, style = MaterialTheme.typography.bodyLarge)
                    // Both prices use the line's own currency code; precio can return null, and
                    // then the detail shows a dash in that slot.
                    val unitario = CatalogoProductos.precio(linea.precio, linea.monedaCodigo)
                    val subtotal = CatalogoProductos.precio(PedidosVendedor.subtotal(linea), linea.monedaCodigo)
                    Text(
                        stringResource(
                            R.string.pedido_linea_detalle,
                            linea.cantidad,
                            unitario ?: "—",
                            subtotal ?: "—",
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                HorizontalDivider()
                // The total is formatted with the currency of the first line only. With no lines,
                // moneda is null, and a null result from precio shows a dash.
                val total = PedidosVendedor.total(lineas)
                val moneda = lineas.firstOrNull()?.monedaCodigo
                Text(
                    stringResource(R.string.pedido_total, CatalogoProductos.precio(total, moneda) ?: "—"),
                    fontWeight = FontWeight.Bold,
                )
                // Sin día escogido se muestra el más temprano; si no, el escogido.
                Text(
                    if (fecha == null) {
                        // LocalDate.toString gives the ISO year-month-day form, so the date is not
                        // localized here.
                        stringResource(R.string.pedido_entrega_lo_antes, masTemprana.toString())
                    } else {
                        stringResource(R.string.pedido_entrega_deseada, fecha.toString())
                    },
                    modifier = Modifier.testTag("confirmar_entrega"),
                )
                // Un botón abre el calendario; con un día ya escogido, otro vuelve
                // a «lo antes posible».
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This only flips the local flag; the calendar itself is composed after the
                    // AlertDialog, further down.
                    TextButton(
                        onClick = { mostrarCalendario = true },
                        modifier = Modifier.testTag("escoger_fecha"),
                    ) {
                        Text(stringResource(R.string.pedido_escoger_fecha))
                    }
                    // This appears only while a day is chosen; pressing it sends null, and it
                    // disappears only once the caller passes fecha back as null.
                    if (fecha != null) {
                        TextButton(
                            onClick = { onFecha(null) },
                            modifier = Modifier.testTag("lo_antes_posible"),
                        ) { Text(stringResource(R.string.pedido_lo_antes_posible)) }
                    }
                }
            }
        },
    )

    // The calendar opens on the chosen day, or on the earliest day when none is chosen. Picking a
    // day reports it first and then closes, while cancelling closes without touching fecha.
    if (mostrarCalendario) {
        Calendario(
            inicial = fecha ?: masTemprana,
            desde = masTemprana,
            hasta = maxima,
            onElegir = {
                onFecha(it)
                mostrarCalendario = false
            },
            onCerrar = { mostrarCalendario = false },
        )
    }
}

/**
 * El calendario de Material, acotado a la ventana entre [desde] y [hasta]. El
 * picker entrega milisegundos; [CarritoCliente.dia] los convierte en día.
 *
 * Las fechas fuera de la ventana no se pueden escoger.
 */
@Composable
private fun Calendario(
    inicial: LocalDate,
    desde: LocalDate,
    hasta: LocalDate,
    onElegir: (LocalDate) -> Unit,
    onCerrar: () -> Unit,
) {
    // Keyed on desde and hasta, so the SelectableDates object is rebuilt only when the window
    // changes, not on every recomposition.
    val escogibles = remember(desde, hasta) {
        object : SelectableDates {
            /**
             * The picker hands over UTC midnight milliseconds for each day, and escogible decides
             * from those whether that day lies in the window.
             */
            override fun isSelectableDate(utcTimeMillis: Long) =
                CarritoCliente.escogible(utcTimeMillis, desde, hasta)

            /**
             * This only narrows the year list: if desde falls in one year and hasta in the next,
             * both years are offered, and days outside the window are still rejected by
             * isSelectableDate.
             */
            override fun isSelectableYear(year: Int) = year in desde.year..hasta.year
        }
    }
    // Arranca con [inicial] ya seleccionado.
    val estado = rememberDatePickerState(
        initialSelectedDateMillis = CarritoCliente.milisegundos(inicial),
        selectableDates = escogibles,
    )
    // OK with nothing selected just closes without calling onElegir; otherwise the milliseconds
    // are turned back into a LocalDate by dia before being handed on.
    DatePickerDialog(
        onDismissRequest = onCerrar,
        confirmButton = {
            TextButton(
                onClick = {
                    estado.selectedDateMillis
                        ?.let { onElegir(CarritoCliente.dia(it)) }
                        ?: onCerrar()
                },
                modifier = Modifier.testTag("fecha_ok"),
            ) { Text(stringResource(R.string.pedido_fecha_ok)) }
        },
        dismissButton = {
            TextButton(onClick = onCerrar) { Text(stringResource(R.string.monitoreo_cancelar)) }
        },
    ) { DatePicker(state = estado) }
}

/**
 * Avisa que la fecha pedida no es posible y muestra la más temprana
 * ([fechaMasTemprana]); se acepta con [onAceptar] o se vuelve con [onCancelar].
 */
@Composable
internal fun FechaImposible(
    fechaMasTemprana: String,
    onAceptar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // The earliest date arrives already as text and is shown as given. Tapping outside or pressing
    // back counts as onCancelar, the same as the back button.
    AlertDialog(
        onDismissRequest = onCancelar,
        confirmButton = {
            Button(
                onClick = onAceptar,
                modifier = Modifier.testTag("aceptar_fecha"),
            ) { Text(stringResource(R.string.pedido_fecha_aceptar)) }
        },
        dismissButton = {
            TextButton(onClick = onCancelar) { Text(stringResource(R.string.pedido_confirmar_atras)) }
        },
        title = { Text(stringResource(R.string.pedido_fecha_titulo)) },
        text = {
            Text(
                stringResource(R.string.pedido_fecha_imposible, fechaMasTemprana),
                modifier = Modifier.testTag("fecha_imposible"),
            )
        },
    )
}
