/*
 * Renders one scheduled visit from a view model's state and sends the user's actions back to it.
 * The top-level composable collects `estado` and shows a centred spinner, an error with
 * an optional retry, or a scrolling column of sections. Each section collects its own flows from
 * the same view model, so `guardando` and `error` are shared between the cancel button and the
 * result form. Saving goes through `alGuardar`, which checks the location permission first and
 * then calls `registrar`, either at once or after the permission dialog returns, passing a lambda
 * that reads the device location. Videos and recommendations are separate sections, each driven by
 * its own state flow.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto
import com.weltaza.medisupply.mobile.data.models.RecomendacionDto
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.Centrado

/**
 * Detalle de una visita programada: cliente, fecha, horario y estado.
 * Una visita pendiente se registra aquí con resultado y, de ser posible, ubicación;
 * una ya registrada muestra el resultado guardado.
 */
@Composable
fun DetalleVisitaScreen(
    viewModel: DetalleVisitaViewModel,
    onVolver: () -> Unit,
    onCrearPedido: (clienteId: Int, visitaId: Int) -> Unit = { _, _ -> },
) {
    val estado by viewModel.estado.collectAsState()
    val context = LocalContext.current

    // The callback ignores the permission result map and always calls `registrar`, so refusing the
    // permission still lets the visit be saved; the location read is deferred inside the lambda
    // rather than done here.
    val lanzadorPermisos =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            viewModel.registrar { UbicacionDispositivo.actual(context) }
        }

    // Built at screen level because the permission launcher is remembered here, then handed to
    // `Formulario` as its `onGuardar`, so the form itself knows nothing about permissions.
    val alGuardar = {
        if (UbicacionDispositivo.concedida(context)) {
            // Permission already held, so no dialog is shown and the visit is registered straight
            // away.
            viewModel.registrar { UbicacionDispositivo.actual(context) }
        } else {
            lanzadorPermisos.launch(UbicacionDispositivo.PERMISOS)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.visita_detalle_titulo)) },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.nav_volver),
                        )
                    }
                },
            )
        },
    ) { padding ->
        when (val actual = estado) {
            is EstadoVisita.Cargando -> Centrado { CircularProgressIndicator() }
            is EstadoVisita.Error ->
                Centrado {
                    Text(
                        stringResource(actual.mensajeResId),
                        color = MaterialTheme.colorScheme.error,
                    )
                    // Retry is offered for every error except these two resource ids; for those,
                    // `intentar` is not reachable from this screen.
                    if (actual.mensajeResId != R.string.visita_ajena &&
                        actual.mensajeResId != R.string.visita_no_encontrada
                    ) {
                        Spacer(Modifier.height(8.dp))
                        Button(onClick = viewModel::intentar) { Text(stringResource(R.string.reintentar)) }
                    }
                }
            is EstadoVisita.Listo ->
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .padding(padding)
                            .padding(horizontal = 16.dp)
                            .verticalScroll(rememberScrollState()),
                ) {
                    // Sections are laid out in a fixed order: header, order button, cancel, result
                    // or form, videos, then recommendations.
                    val visita = actual.visita
                    Encabezado(visita)
                    // Si la visita admite pedido, se ofrece crearlo desde aquí.
                    if (PedidosVendedor.admitePedido(visita, java.time.LocalDate.now())) {
                        OutlinedButton(
                            onClick = { onCrearPedido(visita.clienteId, visita.id) },
                            modifier = Modifier.padding(top = 16.dp).testTag("visita_crear_pedido"),
                        ) { Text(stringResource(R.string.visita_crear_pedido)) }
                    }
                    // The cancel button is decided on its own, so it can appear alongside either
                    // the stored result or the form.
                    if (AgendaVisitas.cancelable(visita)) {
                        Cancelar(viewModel, visita)
                    }
                    // A non-null `registradaEn` means the result is already stored and is only
                    // shown. Otherwise the form appears only when `registrable` holds for today.
                    // When neither applies, no form is drawn and `Cancelar` shows any error
                    // instead.
                    if (visita.registradaEn != null) {
                        Resultado(visita)
                    } else if (AgendaVisitas.registrable(visita, java.time.LocalDate.now())) {
                        Formulario(viewModel, alGuardar)
                    }
                    Videos(viewModel, visita)
                    // `recomienda` is read as a plain property rather than collected from a flow,
                    // so a change to it does not by itself trigger recomposition.
                    if (viewModel.recomienda) {
                        Recomendaciones(viewModel)
                    }
                    Spacer(Modifier.height(24.dp))
                }
        }
    }
}

@Composable
private fun Encabezado(visita: DetalleVisitaDto) {
    Text(
        visita.cliente,
        modifier = Modifier.padding(top = 16.dp).testTag("visita_cliente_nombre"),
        style = MaterialTheme.typography.headlineSmall,
    )
    Text(
        stringResource(
            R.string.visita_fecha_hora,
            stringResource(AgendaVisitas.estadoResId(visita.estadoCodigo)),
            visita.fecha,
            visita.horaInicio,
            visita.horaFin,
        ),
        modifier = Modifier.testTag("visita_estado"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // A null address produces no row at all rather than an empty label.
    visita.direccion?.let { Dato(R.string.cliente_direccion, it) }
}

/** Botón para cancelar la visita, con diálogo de confirmación. */
@Composable
private fun Cancelar(
    viewModel: DetalleVisitaViewModel,
    visita: DetalleVisitaDto,
) {
    // Dialog visibility is local remembered state, so it is lost if `Cancelar` leaves the
    // composition, for example when the visit stops being cancelable.
    var ofrecer by remember { mutableStateOf(false) }
    val guardando by viewModel.guardando.collectAsState()
    // Same `error` flow that `Formulario` collects.
    val error by viewModel.error.collectAsState()
    OutlinedButton(
        onClick = { ofrecer = true },
        enabled = !guardando,
        modifier = Modifier.padding(top = 16.dp).testTag("visita_cancelar_visita"),
        colors =
            ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.error,
            ),
    ) { Text(stringResource(R.string.visita_cancelar)) }

    // Cuando el formulario no aparece, el error se muestra aquí.
    if (!AgendaVisitas.registrable(visita, java.time.LocalDate.now())) {
        // This check uses the same `registrable` call as the form branch, so while the form is on
        // screen the error appears only there and is not shown twice.
        error?.let {
            Text(
                stringResource(it),
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }
    }

    if (ofrecer) {
        // Both dismissal paths only close the dialog. Confirming closes it first and then calls
        // `cancelar`, and the button stays disabled while `guardando` is true.
        AlertDialog(
            onDismissRequest = { ofrecer = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        ofrecer = false
                        viewModel.cancelar()
                    },
                    modifier = Modifier.testTag("visita_cancelar_confirmar"),
                ) { Text(stringResource(R.string.agenda_aceptar)) }
            },
            dismissButton = { TextButton(onClick = { ofrecer = false }) { Text(stringResource(R.string.volver)) } },
            title = { Text(stringResource(R.string.visita_cancelar)) },
            text = {
                Text(
                    stringResource(
                        R.string.visita_cancelar_explicacion,
                        visita.cliente,
                        visita.fecha,
                        visita.horaInicio,
                    ),
                )
            },
        )
    }
}

@Composable
private fun Resultado(visita: DetalleVisitaDto) {
    // Empty stored fields are shown as an em dash instead of a blank line.
    Dato(R.string.visita_contacto, visita.contacto ?: "—")
    Dato(R.string.visita_hallazgos, visita.hallazgos ?: "—")
    Dato(R.string.visita_sugerencias, visita.sugerencias ?: "—")
    // `Resultado` is reached only when `registradaEn` is non-null, so this line always renders
    // there; `let` just unwraps the value for `horaLocal`.
    visita.registradaEn?.let {
        Text(
            stringResource(R.string.visita_registrada, AgendaVisitas.horaLocal(it)),
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Sin coordenadas, se indica que la visita quedó sin ubicación.
    val ubicacion =
        if (visita.sinUbicacion || visita.latitud == null || visita.longitud == null) {
            // The `sinUbicacion` flag takes precedence: a visit marked without location shows this
            // text even if it carries coordinates such as 4.6 and -74.1.
            stringResource(R.string.visita_sin_ubicacion)
        } else {
            // Coordinates are printed with plain `toString()`, with no rounding or formatting.
            stringResource(R.string.visita_ubicacion, visita.latitud.toString(), visita.longitud.toString())
        }
    Text(
        ubicacion,
        modifier = Modifier.testTag("visita_ubicacion"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
private fun Formulario(
    viewModel: DetalleVisitaViewModel,
    onGuardar: () -> Unit,
) {
    // Each field writes straight into the view model's state (`viewModel.contacto.value = it`), so
    // the typed text is held there, not in this composable.
    val contacto by viewModel.contacto.collectAsState()
    val hallazgos by viewModel.hallazgos.collectAsState()
    val sugerencias by viewModel.sugerencias.collectAsState()
    val guardando by viewModel.guardando.collectAsState()
    val error by viewModel.error.collectAsState()

    OutlinedTextField(
        value = contacto,
        onValueChange = { viewModel.contacto.value = it },
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp).testTag("visita_contacto"),
        label = { Text(stringResource(R.string.visita_contacto)) },
        singleLine = true,
    )
    OutlinedTextField(
        value = hallazgos,
        onValueChange = { viewModel.hallazgos.value = it },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("visita_hallazgos"),
        label = { Text(stringResource(R.string.visita_hallazgos)) },
        minLines = 3,
    )
    OutlinedTextField(
        value = sugerencias,
        onValueChange = { viewModel.sugerencias.value = it },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("visita_sugerencias"),
        label = { Text(stringResource(R.string.visita_sugerencias)) },
        minLines = 3,
    )
    error?.let {
        Text(stringResource(it), modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error)
    }
    // Only `contacto` and `hallazgos` are checked by `puedeGuardar`; an empty `sugerencias` never
    // blocks saving, and the button is disabled while a save is in progress.
    Button(
        onClick = onGuardar,
        enabled = !guardando && AgendaVisitas.puedeGuardar(contacto, hallazgos),
        modifier = Modifier.padding(vertical = 16.dp).testTag("visita_guardar"),
    ) { Text(stringResource(R.string.visita_guardar)) }
}

@Composable
private fun Dato(
    etiqueta: Int,
    valor: String,
) {
    // Shared label and value row used by the header and the stored result.
    Column(modifier = Modifier.padding(top = 12.dp)) {
        Text(
            stringResource(etiqueta),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(valor, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Videos ya subidos y pendientes de la visita, con el botón para grabar uno nuevo.
 */
@Composable
private fun Videos(
    viewModel: DetalleVisitaViewModel,
    visita: DetalleVisitaDto,
) {
    val pendientes by viewModel.pendientes.collectAsState()
    var sinCamara by remember { mutableStateOf(false) }
    // The boolean from the recording contract is passed unchanged to `grabado`, which receives the
    // outcome of the recording started by `nuevaGrabacion`.
    val grabar = rememberLauncherForActivityResult(GrabarVideo()) { viewModel.grabado(it) }

    val subidos = visita.evidencias.orEmpty()
    // Failed uploads are left out of the count passed to `admiteVideo`. For example, three pending
    // videos with one `FALLIDO` give `abiertas` = 2.
    val abiertas = pendientes.count { it.etapa != EtapaVideo.FALLIDO }
    val admite = VideosVisita.admiteVideo(visita, abiertas, java.time.LocalDate.now())

    // Sin videos que mostrar y sin derecho a grabar, la sección se omite.
    if (subidos.isEmpty() && pendientes.isEmpty() && !admite) {
        // An early return from a composable simply emits nothing for this section.
        return
    }

    Titulo(R.string.videos_titulo)
    // Uploaded videos are numbered from 1 by list position, so the first reads as video 1.
    subidos.forEachIndexed { indice, video ->
        Text(
            stringResource(
                R.string.video_subido,
                indice + 1,
                VideosVisita.duracion(video.duracionSegundos),
            ),
            modifier = Modifier.padding(top = 4.dp).testTag("video_subido_${video.id}"),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
    // Pending videos are listed after the uploaded ones, each tagged by its `clave`.
    pendientes.forEach { pendiente ->
        val texto =
            when (pendiente.etapa) {
                EtapaVideo.COMPRIMIENDO -> stringResource(R.string.video_comprimiendo)
                // `SUBIDO` shares the "uploading" text with `SUBIENDO`, so a pending entry that
                // reached `SUBIDO` is still shown as in progress while it stays in `pendientes`.
                EtapaVideo.SUBIENDO, EtapaVideo.SUBIDO -> stringResource(R.string.video_subiendo)
                EtapaVideo.ESPERANDO_RED -> stringResource(R.string.video_esperando)
                // The failure text nests the reason resource from `SubidaDeVideo.mensaje(motivo)`
                // inside the generic failure string.
                EtapaVideo.FALLIDO ->
                    stringResource(
                        R.string.video_fallido,
                        stringResource(SubidaDeVideo.mensaje(pendiente.motivo)),
                    )
            }
        Text(
            texto,
            modifier = Modifier.padding(top = 4.dp).testTag("video_pendiente_${pendiente.clave}"),
            color =
                if (pendiente.etapa == EtapaVideo.FALLIDO) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    if (admite) {
        // Tapping first clears the previous no-camera warning, so it only reflects the latest
        // attempt.
        OutlinedButton(
            onClick = {
                sinCamara = false
                try {
                    // `nuevaGrabacion` is called before launch and its `uri` is handed to the
                    // camera app as the output target.
                    grabar.launch(viewModel.nuevaGrabacion().uri)
                } catch (e: ActivityNotFoundException) {
                    // Sin app de cámara: se descarta la grabación y se avisa.
                    viewModel.grabado(false)
                    // Because `grabado(false)` has already released the prepared recording, only
                    // the warning flag stays set.
                    sinCamara = true
                }
            },
            modifier = Modifier.padding(top = 8.dp).testTag("visita_grabar_video"),
        ) { Text(stringResource(R.string.visita_grabar_video)) }
    }
    // The warning stays visible until the next tap on the record button.
    if (sinCamara) {
        Text(
            stringResource(R.string.video_sin_camara),
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.error,
        )
    }
}

/**
 * Recomendaciones de productos para la visita, pedidas a demanda; si fallan, se
 * dice y se ofrece volver a intentarlo.
 */
@Composable
private fun Recomendaciones(viewModel: DetalleVisitaViewModel) {
    // `SinPedir` shows the request button, `Cargando` a spinner, `Error` a message plus retry, and
    // `Lista` the results. Retry calls the same `pedirRecomendaciones` as the first request.
    val estado by viewModel.recomendaciones.collectAsState()

    Titulo(R.string.recomendaciones_titulo)
    when (val actual = estado) {
        is EstadoRecomendaciones.SinPedir ->
            OutlinedButton(
                onClick = viewModel::pedirRecomendaciones,
                modifier = Modifier.padding(top = 8.dp).testTag("visita_recomendaciones"),
            ) { Text(stringResource(R.string.recomendaciones_pedir)) }

        is EstadoRecomendaciones.Cargando ->
            CircularProgressIndicator(modifier = Modifier.padding(top = 8.dp))

        is EstadoRecomendaciones.Error -> {
            Text(
                stringResource(actual.mensajeResId),
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.error,
            )
            TextButton(onClick = viewModel::pedirRecomendaciones) { Text(stringResource(R.string.reintentar)) }
        }

        is EstadoRecomendaciones.Lista ->
            if (actual.recomendaciones.isEmpty()) {
                // Una lista vacía se indica con un mensaje.
                Text(
                    stringResource(R.string.recomendaciones_vacias),
                    modifier = Modifier.padding(top = 8.dp).testTag("recomendaciones_vacias"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Each recommendation becomes its own card, in the order the list gives them.
                actual.recomendaciones.forEach { Recomendacion(it) }
            }
    }
}

@Composable
private fun Recomendacion(recomendacion: RecomendacionDto) {
    // The test tag includes `productoId`, so each card can be found by product.
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .testTag("recomendacion_${recomendacion.productoId}"),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(recomendacion.nombre, style = MaterialTheme.typography.titleMedium)
            Text(
                stringResource(
                    R.string.recomendacion_datos,
                    recomendacion.referencia,
                    recomendacion.categoria ?: "—",
                    recomendacion.disponibles,
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                if (recomendacion.tipo == "alternativo") {
                    stringResource(
                        R.string.recomendacion_alternativa,
                        recomendacion.reemplazaA?.nombre ?: "",
                    )
                } else {
                    stringResource(R.string.recomendacion_complementaria)
                },
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
            // Each reason line joins the label resource mapped from `codigo` with the free-text
            // `explicacion`, separated by a colon.
            recomendacion.motivos.forEach { motivo ->
                Text(
                    "${stringResource(RecomendacionesVisita.motivoResId(motivo.codigo))}: ${motivo.explicacion}",
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
private fun Titulo(texto: Int) {
    // Section heading with a larger top gap (24 dp) than the 4 to 16 dp used between items inside
    // a section.
    Text(
        stringResource(texto),
        modifier = Modifier.padding(top = 24.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}
