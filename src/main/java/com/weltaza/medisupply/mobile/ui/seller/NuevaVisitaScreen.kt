/*
 * Lets a seller schedule a visit. NuevaVisitaScreen reads the client list, chosen client, date,
 * hour, saving flag, error and result from NuevaVisitaViewModel's flows, and writes the user's
 * choices straight back into its mutable flows. Client and hour are picked through Selector, which
 * hands back an integer key. The date comes from CampoFecha, whose DatePicker is limited by
 * SoloFuturas to today and later. Tapping the schedule button calls agendar on the view model, and
 * once its agendada flow turns non-null the screen calls onAgendada.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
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
import com.weltaza.medisupply.mobile.ui.productos.Centrado
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Nueva visita: el vendedor agenda una visita a un cliente de su cartera para una fecha y una hora.
 * El botón de agendar queda deshabilitado mientras se guarda o si cliente, fecha u hora no permiten
 * agendar. Cuando la visita queda registrada se llama a [onAgendada].
 */
@Composable
fun NuevaVisitaScreen(
    viewModel: NuevaVisitaViewModel,
    onVolver: () -> Unit,
    onAgendada: () -> Unit,
) {
    // Each flow is collected as Compose state, so any change made by the view model recomposes the
    // screen.
    val cartera by viewModel.clientes.collectAsState()
    val clienteId by viewModel.clienteId.collectAsState()
    val fecha by viewModel.fecha.collectAsState()
    val hora by viewModel.hora.collectAsState()
    val guardando by viewModel.guardando.collectAsState()
    val error by viewModel.error.collectAsState()
    val agendada by viewModel.agendada.collectAsState()
    // Read again on every recomposition and passed both to the date picker's limits and to the
    // enable check, so both use the same day.
    val hoy = LocalDate.now()

    // Keyed on agendada, the effect reruns only when that value changes, so onAgendada fires once
    // per new non-null result rather than on every recomposition.
    LaunchedEffect(agendada) {
        if (agendada != null) onAgendada()
    }

    Scaffold(topBar = { TopAppBar(title = { tituloNuevaVisita() }, navigationIcon = {
        IconButton(onClick = onVolver) { iconoVolver() }
    }) }) { padding ->
        when (val estado = cartera) {
            is EstadoCartera.Cargando -> Centrado { indicadorCargando() }
            is EstadoCartera.Error ->
                Centrado { Text(stringResource(estado.mensajeResId), color = MaterialTheme.colorScheme.error) }
            is EstadoCartera.Lista -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Options pair each client's id with its name, so the chosen id goes back to
                    // the view model; if clienteId matches no listed client, elegido is null and
                    // the field shows empty.
                    Selector(
                        etiqueta = stringResource(R.string.visita_cliente),
                        opciones = estado.clientes.map { it.id to it.nombre },
                        elegido = estado.clientes.firstOrNull { it.id == clienteId }?.nombre,
                        tag = "visita_cliente",
                        onElegir = { viewModel.clienteId.value = it },
                    )
                    CampoFecha(fecha = fecha, hoy = hoy, onElegir = { viewModel.fecha.value = it })
                    // Here the key is the position in AgendaVisitas.HORAS: choosing the third
                    // entry sends 2 and stores HORAS[2], and the field shows that stored hour
                    // string itself.
                    Selector(
                        etiqueta = stringResource(R.string.visita_hora),
                        opciones = AgendaVisitas.HORAS.mapIndexed { i, h -> i to h },
                        elegido = hora,
                        tag = "visita_hora",
                        onElegir = { i -> viewModel.hora.value = AgendaVisitas.HORAS[i] },
                    )
                    // error holds a string resource id; the message line appears only while it is
                    // non-null.
                    error?.let {
                        Text(
                            stringResource(it),
                            modifier = Modifier.testTag("visita_error"),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        TextButton(onClick = onVolver) { textoVolver() }
                        // The button does not respond while guardando is true; otherwise it is
                        // enabled according to puedeAgendar, evaluated with the current client,
                        // date, hour and hoy.
                        Button(
                            onClick = viewModel::agendar,
                            modifier = Modifier.testTag("visita_ok"),
                            enabled = !guardando && AgendaVisitas.puedeAgendar(clienteId, fecha, hora, hoy),
                        ) { textoAgendar() }
                    }
                }
            }
        }
    }
}

/** Selector de fecha con `DatePicker` que no permite pasadas; aparece al tocar el icono del campo. */
@Composable
private fun CampoFecha(fecha: LocalDate?, hoy: LocalDate, onElegir: (LocalDate) -> Unit) {
    // Local open flag for the dialog, not kept in the view model.
    var abierto by remember { mutableStateOf(false) }
    // remember(hoy) builds a new SoloFuturas only when hoy changes.
    val estado = rememberDatePickerState(selectableDates = remember(hoy) { SoloFuturas(hoy) })
    // Read-only with an empty onValueChange, so the text changes only when a date is confirmed
    // from the dialog; a null fecha shows an empty field.
    OutlinedTextField(
        value = fecha?.toString().orEmpty(),
        onValueChange = {},
        modifier = Modifier
            .fillMaxWidth()
            .testTag("visita_fecha"),
        readOnly = true,
        label = { etiquetaFecha() },
        trailingIcon = {
            IconButton(onClick = { abierto = true }, modifier = Modifier.testTag("visita_fecha_abrir")) {
                iconoCalendario()
            }
        },
    )
    if (abierto) {
        DatePickerDialog(
            onDismissRequest = { abierto = false },
            confirmButton = {
                TextButton(onClick = {
                    estado.selectedDateMillis?.let {
                        // DatePicker reports the selection as milliseconds at UTC midnight of the
                        // chosen day, so converting in UTC gives back that same calendar day
                        // whatever the device zone. If nothing is selected, accepting just closes
                        // the dialog without calling onElegir.
                        onElegir(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate())
                    }
                    abierto = false
                }) { textoAceptar() }
            },
            dismissButton = { TextButton(onClick = { abierto = false }) { textoCancelar() } },
        ) {
            DatePicker(state = estado)
        }
    }
}

/** Acepta el día de hoy y los futuros; por año, el actual y los siguientes. */
private class SoloFuturas(private val hoy: LocalDate) : SelectableDates {
    /**
     * Converts in UTC for the same reason as the confirm handler, then rejects only days strictly
     * before hoy, so hoy itself stays selectable.
     */
    override fun isSelectableDate(utcTimeMillis: Long): Boolean =
        !Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate().isBefore(hoy)

    /**
     * Years earlier than the current one are left out of the picker's year list.
     */
    override fun isSelectableYear(year: Int): Boolean = year >= hoy.year
}

/** Campo de texto de solo lectura con menú desplegable de opciones. */
@Composable
private fun Selector(
    etiqueta: String,
    opciones: List<Pair<Int, String>>,
    elegido: String?,
    tag: String,
    onElegir: (Int) -> Unit,
) {
    // Menu open flag, local to each Selector instance.
    var expandido by remember { mutableStateOf(false) }
    // El menú se ancla al propio campo mediante el Box envolvente.
    Box(modifier = Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = elegido.orEmpty(),
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .testTag(tag),
            readOnly = true,
            label = { Text(etiqueta) },
            trailingIcon = {
                IconButton(onClick = { expandido = true }, modifier = Modifier.testTag("${tag}_abrir")) {
                    // The label doubles as the icon's accessibility description.
                    Icon(Icons.Default.ArrowDropDown, contentDescription = etiqueta)
                }
            },
        )
        // The menu closes on an outside dismiss and after any item is chosen; onElegir runs before
        // it closes.
        DropdownMenu(expanded = expandido, onDismissRequest = { expandido = false }) {
            // Each pair's first value is what onElegir receives; the second is only the visible
            // text.
            opciones.forEach { (valor, texto) ->
                DropdownMenuItem(text = { Text(texto) }, onClick = { onElegir(valor); expandido = false })
            }
        }
    }
}

/** Título de la barra: la misma acción que abre esta pantalla desde la agenda. */
@Composable
private fun tituloNuevaVisita() {
    Text(stringResource(R.string.visitas_agendar))
}

@Composable
private fun iconoVolver() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.nav_volver))
}

@Composable
private fun indicadorCargando() {
    CircularProgressIndicator()
}

@Composable
private fun textoVolver() {
    Text(stringResource(R.string.volver))
}

@Composable
private fun textoAgendar() {
    Text(stringResource(R.string.visitas_agendar))
}

@Composable
private fun etiquetaFecha() {
    Text(stringResource(R.string.visita_fecha))
}

/** Icono del campo de fecha; su descripción es la etiqueta del campo. */
@Composable
private fun iconoCalendario() {
    Icon(Icons.Default.DateRange, contentDescription = stringResource(R.string.visita_fecha))
}

@Composable
private fun textoAceptar() {
    Text(stringResource(R.string.agenda_aceptar))
}

@Composable
private fun textoCancelar() {
    Text(stringResource(R.string.agenda_cancelar))
}
