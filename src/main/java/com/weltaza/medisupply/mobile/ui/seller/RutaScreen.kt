/*
 * Renders the seller's route for one day: a day selector on top, then a body chosen by the view
 * model's state, which is a spinner, an error with retry, an empty-route message, or one scrolling
 * list with the map, a summary, the stops and the travel legs between them. RutaScreen collects
 * the estado and fecha flows and starts cargar once. The arrows send day deltas to mover, the
 * calendar sends a date to ir, and retry calls recargar. Paradas builds the list from a single
 * RutaDto and takes duration, distance and link text from RutaDelDia. Stop rows report their id
 * through onVisita.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.ParadaDto
import com.weltaza.medisupply.mobile.data.models.RutaDto
import com.weltaza.medisupply.mobile.ui.productos.Centrado

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Pantalla de la ruta del día. Coordina el [RutaViewModel] con el día que muestra
 * ([SelectorDeDia]), el mapa y la lista de paradas; el enlace “Abrir en Google Maps” la abre fuera.
 * La presentación del tramo y el componer del enlace viven en la lógica pura ([RutaDelDia]).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RutaScreen(
    viewModel: RutaViewModel,
    onVolver: () -> Unit,
    onVisita: (visitaId: Int) -> Unit,
    onAbrirEnlace: (url: String) -> Unit,
    /** Mapa de las paradas; inyectable. */
    mapa: @Composable (RutaDto) -> Unit = { MapaDeLaRuta(it) },
) {
    // Both flows are read as Compose state, so a new state or date from the view model recomposes
    // the screen.
    val estado by viewModel.estado.collectAsState()
    val fecha by viewModel.fecha.collectAsState()
    // Keyed on Unit, so cargar runs once when the screen enters composition and not on
    // recompositions or date changes.
    LaunchedEffect(Unit) { viewModel.cargar() }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.ruta_titulo)) },
            navigationIcon = {
                IconButton(onClick = onVolver) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.nav_volver),
                    )
                }
            },
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The selector sits outside the state switch, so the day can still be changed while
            // loading or after an error.
            SelectorDeDia(
                fecha = fecha,
                onMover = viewModel::mover,
                onElegir = viewModel::ir,
            )
            // Binding estado to a local lets smart casts reach mensajeResId and ruta, which the
            // delegated property itself would not allow.
            when (val e = estado) {
                is EstadoRuta.Cargando -> Centrado { CircularProgressIndicator() }
                is EstadoRuta.Error ->
                    Centrado {
                        Text(
                            stringResource(e.mensajeResId),
                            color = MaterialTheme.colorScheme.error,
                        )
                        Spacer(Modifier.height(8.dp))
                        // Retry goes through recargar, not cargar.
                        Button(onClick = viewModel::recargar) {
                            Text(stringResource(R.string.recargar))
                        }
                    }
                is EstadoRuta.Lista ->
                    if (e.ruta.paradas.isEmpty()) {
                        // A route with zero stops shows only this message, with no map and no
                        // summary.
                        Centrado {
                            Text(
                                stringResource(R.string.ruta_sin_paradas),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    } else {
                        Paradas(e.ruta, onVisita, onAbrirEnlace, mapa)
                    }
            }
        }
    }
}

/** Selector compacto del día de la ruta: ‹ [día, fecha] › y un calendario para saltar a una fecha. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SelectorDeDia(
    fecha: LocalDate,
    onMover: (delta: Long) -> Unit,
    onElegir: (LocalDate) -> Unit,
) {
    // Dialog visibility is local UI state and resets to closed when the selector leaves
    // composition.
    var mostrarCalendario by remember { mutableStateOf(false) }
    // The first configured locale drives the FULL date style, which spells out the weekday and
    // month in that language.
    val locale = LocalConfiguration.current.locales[0]
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The arrows pass signed day deltas, −1 here and +1 on the right, and the view model
        // applies them to the current date.
        IconButton(
            onClick = { onMover(-1L) },
            modifier = Modifier.testTag("ruta_dia_anterior"),
        ) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = stringResource(R.string.agenda_dia_anterior),
            )
        }
        // weight(1f) makes the date label fill the space between the two arrows, and tapping it
        // opens the calendar.
        TextButton(
            onClick = { mostrarCalendario = true },
            modifier = Modifier.weight(1f).testTag("ruta_fecha"),
        ) {
            Text(
                fecha.format(
                    DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
                        .withLocale(locale),
                ),
            )
        }
        IconButton(
            onClick = { onMover(1L) },
            modifier = Modifier.testTag("ruta_dia_siguiente"),
        ) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = stringResource(R.string.agenda_dia_siguiente),
            )
        }
    }
    // The picker state is created inside this branch, so each time the dialog opens it starts
    // again at the current fecha instead of the last pick.
    if (mostrarCalendario) {
        // El selector trabaja en milisegundos UTC; se convierte con el huso UTC para que la fecha
        // elegida coincida con la del calendario sin el salto de un día por el huso local.
        val selector =
            rememberDatePickerState(
                initialSelectedDateMillis =
                    fecha.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
            )
        // Confirming with nothing selected (null millis) only closes the dialog. Dismissing or
        // cancelling never calls onElegir.
        DatePickerDialog(
            onDismissRequest = { mostrarCalendario = false },
            confirmButton = {
                TextButton(onClick = {
                    val millis = selector.selectedDateMillis
                    if (millis != null) {
                        // The picker reports a chosen day as its UTC midnight. Reading that
                        // instant in a UTC−5 zone would give 19:00 of the previous day, which is
                        // why UTC is used in both directions.
                        onElegir(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
                    }
                    mostrarCalendario = false
                }) { Text(stringResource(R.string.agenda_aceptar)) }
            },
            dismissButton = {
                TextButton(onClick = { mostrarCalendario = false }) {
                    Text(stringResource(R.string.agenda_cancelar))
                }
            },
        ) { DatePicker(state = selector) }
    }
}

/**
 * Contenido con datos: mapa, botón de Google Maps y, debajo, las paradas en orden con los tramos.
 * Todo en un solo [LazyColumn]: el mapa es una ficha más al desplazarse.
 */
@Composable
private fun Paradas(
    dto: RutaDto,
    onVisita: (Int) -> Unit,
    onAbrirEnlace: (String) -> Unit,
    mapa: @Composable (RutaDto) -> Unit,
) {
    val locale = LocalConfiguration.current.locales[0]
    // The link is rebuilt only when the route object changes by equality, not on every
    // recomposition.
    val enlace = remember(dto) { RutaDelDia.enlaceGoogleMaps(dto.paradas) }
    val paradas = dto.paradas
    // A stop counts as located only with both latitud and longitud. If either one is null, the
    // stop is excluded.
    val conUbicacion = paradas.count { it.latitud != null && it.longitud != null }
    LazyColumn(Modifier.fillMaxSize()) {
        // The map is the first lazy item, so it scrolls away with the list instead of staying
        // pinned.
        item { mapa(dto) }
        item {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
                if (enlace != null) {
                    // The button appears only when RutaDelDia returns a link.
                    Button(
                        onClick = { onAbrirEnlace(enlace) },
                        modifier = Modifier.testTag("ruta_google_maps"),
                    ) { Text(stringResource(R.string.ruta_abrir_maps)) }
                }
                // The note shows only when more than MAXIMO_PARADAS stops are located, and the same
                // number is passed into the string. For example, 12 located stops show it and 11 do
                // not.
                if (conUbicacion > RutaDelDia.MAXIMO_PARADAS) {
                    Text(
                        stringResource(R.string.ruta_primeras_paradas, RutaDelDia.MAXIMO_PARADAS),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // resumen is itself composable because it reads string and plural resources.
                Text(
                    resumen(dto, locale),
                    modifier = Modifier.padding(top = 8.dp).testTag("ruta_resumen"),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            HorizontalDivider()
        }
        // Keying by id keeps each row tied to its stop when the list changes. Ids must be unique,
        // because LazyColumn throws on duplicate keys.
        items(paradas, key = { it.id }) { p ->
            Parada(p, onVisita)
            // The leg is drawn under its stop's row only when desplazamiento is present. Its
            // holgura decides whether a warning appears.
            p.desplazamiento?.let { Tramo(p.id, it.minutos, it.metros, it.holgura, locale) }
            HorizontalDivider()
        }
        // Aclara de dónde sale el estimado de los tramos.
        if (paradas.any { it.desplazamiento != null }) {
            // The source note appears once after all stops, and only if at least one leg exists.
            // Any fuente other than exactly "google" selects the straight-line text.
            item {
                Text(
                    stringResource(
                        if (dto.fuente == "google") {
                            R.string.ruta_fuente_google
                        } else {
                            R.string.ruta_fuente_linea_recta
                        },
                    ),
                    modifier = Modifier.padding(16.dp).testTag("ruta_fuente"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Tramo hacia una parada: duración y distancia del viaje y, si [holgura] es negativa, un aviso en
 * color de error de que no se alcanza la visita a tiempo.
 */
@Composable
private fun Tramo(
    idParada: Int,
    minutos: Int,
    metros: Int,
    holgura: Int,
    locale: Locale,
) {
    // The test tag includes the stop id, so tests can find a specific leg.
    Column(modifier = Modifier.padding(start = 30.dp, end = 16.dp).testTag("tramo_$idParada")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, so it has no content description.
            Icon(Icons.Default.DirectionsCar, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(8.dp))
            // Renders as duration and distance joined by a middle dot, with the distance formatted
            // for the locale.
            Text(
                RutaDelDia.duracion(minutos) + " · " + RutaDelDia.distancia(metros, locale),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Sólo con holgura negativa.
        if (holgura < 0) {
            // A holgura of zero shows no warning.
            Row(
                modifier = Modifier.testTag("aviso_$idParada"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                Spacer(Modifier.width(8.dp))
                // Negating holgura turns the shortfall into a positive duration. For example, a
                // holgura of −15 is shown as duracion(15).
                Text(
                    stringResource(R.string.ruta_no_alcanza, RutaDelDia.duracion(-holgura)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

/**
 * Fila de una parada: círculo con el orden, cliente, horario/estado y dirección. Tocarla abre la
 * visita. Una parada sin ubicación muestra una aclaración en lugar de la dirección.
 */
@Composable
private fun Parada(
    dto: ParadaDto,
    onVisita: (Int) -> Unit,
) {
    // clickable comes before padding, so the whole padded row is the touch target, and tapping it
    // reports the stop's id.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .clickable { onVisita(dto.id) }
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .testTag("parada_${dto.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circle shows the route order from the DTO, not the position in the list.
        NumeroDeParada(dto.orden)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(dto.cliente, style = MaterialTheme.typography.bodyLarge)
            // The status label comes from the visit agenda's code-to-resource mapping. The start
            // and end times are inserted as received.
            Text(
                stringResource(
                    R.string.ruta_parada_horario,
                    stringResource(AgendaVisitas.estadoResId(dto.estadoCodigo)),
                    dto.horaInicio,
                    dto.horaFin,
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // With coordinates, the row shows dto.direccion, which may be null, and then no
            // address line appears. Without coordinates, the row always shows the no-location
            // note, even if an address exists.
            val direccion =
                if (dto.latitud != null && dto.longitud != null) {
                    dto.direccion
                } else {
                    stringResource(R.string.visita_sin_ubicacion)
                }
            if (direccion != null) {
                Text(
                    direccion,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Círculo con el orden de la parada. */
@Composable
fun NumeroDeParada(orden: Int) {
    // A fixed 28dp primary-colored circle, centered on the order number.
    Box(
        modifier =
            Modifier.size(28.dp)
                .background(MaterialTheme.colorScheme.primary, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            orden.toString(),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** El resumen de la ruta: las visitas y, si hay tramos calculados, la duración y distancia totales. */
@Composable
private fun resumen(
    dto: RutaDto,
    locale: Locale,
): String {
    // The stop count is passed twice: once to choose the plural form and once as the format
    // argument.
    val visitas = pluralStringResource(R.plurals.ruta_visitas, dto.paradas.size, dto.paradas.size)
    val conTramo = dto.paradas.any { it.desplazamiento != null }
    // With no legs, only the visit count is returned, and the totals are omitted whatever values
    // they hold.
    if (!conTramo) return visitas
    // With at least one leg, the totals come from the route's totalMinutos and totalMetros, not
    // from summing the individual legs.
    return stringResource(
        R.string.ruta_resumen,
        visitas,
        RutaDelDia.duracion(dto.totalMinutos),
        RutaDelDia.distancia(dto.totalMetros, locale),
    )
}
