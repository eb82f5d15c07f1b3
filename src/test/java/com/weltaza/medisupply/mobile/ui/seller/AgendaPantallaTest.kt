/*
 * The visit screens against a MockWebServer: scheduling (a refusal shown); then, opening the visit
 * from MainActivity through the seller's Visits tab or the route of the day as the app joins it,
 * registering a result, cancelling after confirming, starting an order from today's visit, the
 * recommendations, and a recorded video going through the real WorkManager queue until its
 * compression fails.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithText
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.work.testing.WorkManagerTestInitHelper
import com.weltaza.medisupply.mobile.MainActivity
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.stubs.AlmacenDeClavesDePrueba
import com.weltaza.medisupply.mobile.ui.client.entrarEnLaApp
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tests share PruebaDeVendedor's scripted responses, keyed by method and path, and its log of
 * received requests, whose entries begin with method and path and include the body. Scheduling
 * shows NuevaVisitaScreen on its own; every other test goes through detalle, which scripts login,
 * menu, orders, the visit list and today's route, enters MainActivity as a seller and opens visit
 * 7 with a detail each test supplies. Each test scripts the answer to its action before opening
 * the screen, then checks both what is shown and what was posted. GpsDelDispositivo is installed
 * as a Robolectric shadow for all of them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GpsDelDispositivo::class])
class AgendaPantallaTest : PruebaDeVendedor() {

    private val agenda = AgendaVisitas(api.visitasApiService)
    /**
     * Taken when the test instance is created; the visit list, the route key and the visit dates
     * derive from it, so the scripted data always falls on the run's own day.
     */
    private val hoy = LocalDate.now()

    /**
     * When contacto is null the template writes null into both registradaEn and contacto, giving a
     * visit without a recorded result; with a name both get values.
     */
    private fun visita(estado: String, fecha: LocalDate, contacto: String? = null) =
        """{"id":7,"clienteId":3,"cliente":"José Pérez","estadoCodigo":"$estado","fecha":"$fecha",
            "horaInicio":"09:00","horaFin":"10:00","direccion":null,
            "registradaEn":${contacto?.let { "\"2026-03-10T14:00:00Z\"" }},"contacto":${contacto?.let { "\"$it\"" }},
            "hallazgos":null,"sugerencias":null,"sinUbicacion":false,"latitud":4.6,"longitud":-74.1,"evidencias":[]}"""

    /** Abre la visita 7 como la app: MainActivity, entrada del vendedor, pestaña Visitas y su fila o su parada de hoy. */
    private fun detalle(detalle: String, desdeLaRuta: Boolean = false): ActivityScenario<MainActivity> {
        // Installed before entering the app, which logs in through the scripted POST /auth/login.
        AlmacenDeClavesDePrueba.instalar()
        respuestas["POST /auth/login"] = json("""{"token":"tv"}""")
        // The menu answer lists only the sales entry, with route /seller.
        respuestas["GET /auth/menus?app=mobile"] = json("""[{"codigo":"ventas","ruta":"/seller"}]""")
        respuestas["GET /pedidos"] = json("""{"datos":[]}""")
        respuestas["GET /visitas"] = json(
            """[{"id":7,"clienteId":3,"cliente":"José Pérez","estadoCodigo":"agendada","fecha":"$hoy",
                "horaInicio":"09:00","horaFin":"10:00"}]""",
        )
        // Keyed by today's date, the same day as visit 7 in the list, with that visit as its only
        // stop.
        respuestas["GET /rutas/$hoy"] = json(
            """{"paradas":[{"id":7,"orden":1,"cliente":"José Pérez","horaInicio":"09:00","horaFin":"10:00",
                "estadoCodigo":"agendada","direccion":null,"latitud":null,"longitud":null,"desplazamiento":null}],
                "polilinea":null,"fuente":null,"totalMinutos":0,"totalMetros":0}""",
        )
        respuestas["GET /visitas/7"] = json(detalle)
        val escenario = compose.entrarEnLaApp("vendedor@medisupply.example")
        // crear_pedido is awaited so the seller's screen is up before the Visits tab is tapped.
        esperarTag("crear_pedido")
        compose.onNodeWithText(texto(R.string.nav_visits)).performClick()
        if (desdeLaRuta) pulsar("ver_ruta")
        // From the route the stop is tapped; otherwise the row in the visit list.
        pulsar(if (desdeLaRuta) "parada_7" else "visita_7")
        // Returned so a test can reach the activity.
        return escenario
    }

    @Test
    fun agendarMuestraElRechazoDelBackend() {
        respuestas["GET /clientes"] = json(
            """[{"id":1,"nombre":"José Pérez","documento":"900","cxcPesos":0,"ciudad":null,"tipo":null}]""",
        )
        respuestas["POST /visitas"] = json("""{"motivo":"fecha_pasada"}""", 400)
        // The view model is built directly, outside the app's navigation.
        val modelo = NuevaVisitaViewModel(agenda, CarteraClientes(api.clientesApiService))
        var agendada = false
        mostrar { NuevaVisitaScreen(modelo, onVolver = {}, onAgendada = { agendada = true }) }

        pulsar("visita_cliente_abrir")
        compose.onNodeWithText("José Pérez").performClick()
        pulsar("visita_hora_abrir")
        compose.onNodeWithText("09:00").performClick()
        // The date is set on the model directly rather than through a picker.
        modelo.fecha.value = hoy
        pulsar("visita_ok")

        esperarTag("visita_error")
        // The backend's 400 with fecha_pasada must appear as its localized message.
        compose.onNodeWithTag("visita_error").assertTextContains(texto(R.string.visita_fecha_pasada))
        // The request still went out with client 1, today and the chosen hour, and onAgendada
        // never ran.
        assertTrue(recibidas.last(), recibidas.last().contains(""""clienteId":1,"fecha":"$hoy","hora":"09:00""""))
        assertFalse(agendada)
    }

    @Test
    fun registrarPideContactoYHallazgosYMuestraElResultadoConUbicacion() {
        val ayer = hoy.minusDays(1)
        respuestas["POST /visitas/7/resultado"] = json(visita("realizada", ayer, contacto = "Ana Ruiz"))
        // Location is granted and the GPS provider enabled with a last known fix, stamped with the
        // current time, whose coordinates the saved result must carry.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gps.setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 4.6
                longitude = -74.1
                time = System.currentTimeMillis()
            },
        )
        detalle(visita("agendada", ayer))

        esperarTag("visita_guardar")
        compose.onNodeWithTag("visita_contacto").performTextInput("Ana Ruiz")
        // The contact alone leaves saving disabled; findings are needed too.
        compose.onNodeWithTag("visita_guardar").assertIsNotEnabled()
        compose.onNodeWithTag("visita_hallazgos").performTextInput("Sin stock de guantes")
        compose.onNodeWithTag("visita_guardar").assertIsEnabled()
        pulsar("visita_guardar")

        // After saving, the screen shows the result from the response, contact included, and the
        // contact field is gone.
        esperarTag("visita_ubicacion")
        compose.onNodeWithText("Ana Ruiz").assertExists()
        compose.onNodeWithTag("visita_contacto").assertDoesNotExist()
        // single also fails if the result was posted more than once.
        val cuerpo = recibidas.single { it.startsWith("POST /visitas/7/resultado") }
        assertTrue(cuerpo, cuerpo.contains(""""nombreContacto":"Ana Ruiz","hallazgos":"Sin stock de guantes""""))
        // The coordinates are the last known fix set above.
        assertTrue(cuerpo, cuerpo.contains(""""latitud":4.6,"longitud":-74.1"""))
    }

    @Test
    fun unaVisitaPendienteSeCancelaSoloAlConfirmar() {
        // A pending visit two days ahead.
        val futura = hoy.plusDays(2)
        respuestas["POST /visitas/7/cancelar"] = json(visita("cancelada", futura))
        detalle(visita("pendiente", futura))

        pulsar("visita_cancelar_visita")
        esperarTag("visita_cancelar_confirmar")
        // The first tap only asks for confirmation; nothing has been posted yet.
        assertTrue(recibidas.none { it.startsWith("POST /visitas") })
        compose.onNodeWithTag("visita_cancelar_confirmar").performClick()

        esperarTexto(texto(R.string.estado_visita_cancelada))
        compose.onNodeWithTag("visita_cancelar_visita").assertDoesNotExist()
        // Exactly one cancel request went out, and the cancel button is gone.
        assertEquals(1, recibidas.count { it.startsWith("POST /visitas/7/cancelar") })
    }

    @Test
    fun laVisitaDeHoyEmpiezaUnPedidoDeSuClienteYVisita() {
        // Client 3 matches the visit's clienteId, so the new order can show that client.
        respuestas["GET /clientes"] = json(
            """[{"id":3,"nombre":"José Pérez","documento":"900","cxcPesos":0,"paisCodigo":"CO"}]""",
        )
        // Opened from today's route rather than the visit list.
        detalle(visita("agendada", hoy), desdeLaRuta = true)

        pulsar("visita_crear_pedido")
        esperarTag("pedido_visita")
        // The order screen names the visit's client.
        compose.onNodeWithTag("pedido_cliente").assertTextContains("José Pérez")
    }

    @Test
    fun lasRecomendacionesSeListanConSusMotivos() {
        respuestas["GET /visitas/7/recomendaciones"] = json(
            """[{"productoId":55,"nombre":"Guantes de nitrilo","referencia":"GN-1","categoria":"Insumos",
                "disponibles":40,"tipo":"complementaria","reemplazaA":null,
                "motivos":[{"codigo":"comprado_junto","explicacion":"con jeringas"}]}]""",
        )
        detalle(visita("agendada", hoy))

        pulsar("visita_recomendaciones")
        esperarTag("recomendacion_55")
        compose.onNodeWithText("Guantes de nitrilo").assertExists()
        // The motive line is the localized label for comprado_junto, a colon and space, then the
        // backend's explanation.
        compose.onNodeWithText(texto(R.string.recomendacion_motivo_comprado_junto) + ": con jeringas").assertExists()
    }

    @Test
    fun unVideoGrabadoPasaPorLaColaYMuestraSuFallaDeCompresion() {
        // WorkManager de prueba: corre cada trabajo en cuanto se puede, sin planificador del sistema.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        lateinit var actividad: MainActivity
        // The activity is kept to read the intent it starts and to hand it the camera result.
        detalle(visita("pendiente", hoy)).onActivity { actividad = it }

        pulsar("visita_grabar_video")
        // The tap starts a capture activity for result; its intent carries the output URI.
        val camara = shadowOf(actividad).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camara.action)
        val uri = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // Writes 256 bytes under ColaDeVideos.carpeta with the file name the URI ends in, before
        // reporting the capture as done.
        File(ColaDeVideos.carpeta(app), uri.lastPathSegment!!).writeBytes(ByteArray(256))
        // RESULT_OK with no data hands the recording to the queue, which first shows it as
        // compressing.
        shadowOf(actividad).receiveResult(camara, Activity.RESULT_OK, null)
        esperarTexto(texto(R.string.video_comprimiendo))

        // Sin códecs en Robolectric, media3 se rinde (a los ~10 s) y la compresión falla.
        val fallido = texto(R.string.video_fallido, texto(R.string.video_falla_compresion))
        // Polls for up to 20 s, idling compose each time, since the failure only shows once the
        // compression work gives up.
        compose.waitUntil(20_000) {
            compose.waitForIdle()
            compose.onAllNodesWithText(fallido).fetchSemanticsNodes().isNotEmpty()
        }
        // Once failed, the compressing label is gone.
        compose.onNodeWithText(texto(R.string.video_comprimiendo)).assertDoesNotExist()
    }
}
