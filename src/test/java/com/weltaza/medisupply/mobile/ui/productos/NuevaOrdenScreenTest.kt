/*
 * Drives the client institution's new order from its saved cart through NuevaOrdenScreen, its view
 * model, CarritoCliente and CatalogoProductos on the app's ApiClient against a MockWebServer, and
 * checks the calendar's window rule.
 */
package com.weltaza.medisupply.mobile.ui.productos

import android.os.Looper
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.google.gson.Gson
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.ConfirmarCarritoDto
import com.weltaza.medisupply.mobile.data.models.LineaNuevaDto
import com.weltaza.medisupply.mobile.ui.client.apiDePrueba
import com.weltaza.medisupply.mobile.ui.client.esperarTag
import com.weltaza.medisupply.mobile.ui.client.json
import com.weltaza.medisupply.mobile.ui.client.mostrar
import com.weltaza.medisupply.mobile.ui.client.servidor
import com.weltaza.medisupply.mobile.ui.client.texto
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedorScreensTest
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test builds a fresh NuevaOrdenViewModel whose CartCliente and view model share one
 * CatalogoProductos, shows the screen, and waits for the cart to load before acting. The mock
 * server parses every confirmation body into enviadas and answers it from the test's own ordered
 * list of responses, so assertions read exactly what was posted. Confirmation results arrive on
 * the main looper, so waits go through esperar, which idles that looper on each poll. The window
 * test calls CarritoCliente's helpers directly and needs no server.
 */
@RunWith(RobolectricTestRunner::class)
class NuevaOrdenScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val api = apiDePrueba()
    /**
     * Thread-safe list because the mock server's dispatcher thread appends to it while the test
     * thread reads it.
     */
    private val enviadas = CopyOnWriteArrayList<ConfirmarCarritoDto>()

    @Test
    fun hidrataElCarritoYLoConfirmaLoAntesPosible() {
        // The first confirmation is answered with the created order.
        servidorDelCarrito(json(PedidosVendedorScreensTest.PEDIDO)).use {
            var creado: Int? = null
            mostrar { NuevaOrdenScreen(orden(), onProducto = {}, onCreado = { creado = it }, onVolver = {}) }
            // The product row needs both the cart and the catalog answers, so once it shows, later
            // checks see a loaded screen.
            compose.esperarTag("producto_11")
            compose.onNodeWithTag("pedido_cliente").assertTextContains("Hospital Sur")
            compose.onNodeWithTag("ver_pedido").performClick()
            // Product 12 is in the cart but missing from the catalog, so its line is not shown.
            compose.onNodeWithTag("linea_12").assertDoesNotExist()
            // The detail reports 2 available against 3 in the cart; the unmerged tree is searched
            // so a node merged into its parent is still found.
            compose.onNodeWithTag("solo_hay_11", useUnmergedTree = true).assertTextContains(texto(R.string.pedido_solo_hay, 2))
            compose.onNodeWithTag("ordenar").performClick()
            // With no date chosen, the confirmation offers the cart's earliest delivery date.
            compose.onNodeWithTag("confirmar_entrega").assertTextContains(texto(R.string.pedido_entrega_lo_antes, "2026-03-12"))
            compose.onNodeWithTag("confirmar_orden").performClick()
            // onCreado receives the order id; 99 is the id the test expects from the canned order
            // response.
            esperar { creado == 99 }
            // Only product 11 is posted, still with quantity 3 although 2 are available, and no
            // delivery date is sent for the earliest option.
            assertEquals(listOf(LineaNuevaDto(11, 3)), enviadas.single().lineas)
            assertNull(enviadas.single().fechaEntrega)
        }
    }

    @Test
    fun fechaImposibleSeAceptaLaMasTempranaYSeCrea() {
        servidorDelCarrito(
            json("""{"motivo":"fecha_imposible","fechaMasTemprana":"2026-03-15"}""", 422),
            json(PedidosVendedorScreensTest.PEDIDO),
        ).use {
            var creado: Int? = null
            val vm = orden()
            mostrar { NuevaOrdenScreen(vm, onProducto = {}, onCreado = { creado = it }, onVolver = {}) }
            compose.esperarTag("producto_11")
            // Set on the view model directly, one day after the window opens; the first
            // confirmation answers 422 with a later earliest date.
            vm.fechaDeseada.value = LocalDate.parse("2026-03-13")
            compose.onNodeWithTag("ordenar").performClick()
            compose.onNodeWithTag("confirmar_orden").performClick()
            compose.esperarTag("fecha_imposible")
            compose.onNodeWithTag("fecha_imposible").assertTextContains(texto(R.string.pedido_fecha_imposible, "2026-03-15"))
            // Accepting resends the order with the suggested date, and the second response creates
            // order 99.
            compose.onNodeWithTag("aceptar_fecha").performClick()
            esperar { creado == 99 }
            // Two posts in order: the chosen date, then the one the backend suggested.
            assertEquals(listOf("2026-03-13", "2026-03-15"), enviadas.map { it.fechaEntrega })
            // The retry reuses the first attempt's idempotency key.
            assertEquals(1, enviadas.map { it.claveIdempotencia }.distinct().size)
        }
    }

    @Test
    fun soloSeEscogenDiasDeLaVentana() {
        val desde = LocalDate.parse("2026-03-12")
        val hasta = LocalDate.parse("2026-04-10")
        // escogible takes the day as milliseconds, so each date passes through milisegundos first.
        fun escogible(dia: String) = CarritoCliente.escogible(CarritoCliente.milisegundos(LocalDate.parse(dia)), desde, hasta)
        // Both ends of the window are selectable, so the window is inclusive.
        assertTrue(escogible("2026-03-12") && escogible("2026-04-10"))
        // The day before the window and the day after it are refused.
        assertFalse(escogible("2026-03-11") || escogible("2026-04-11"))
        // dia turns milliseconds back into the same LocalDate.
        assertEquals(desde, CarritoCliente.dia(CarritoCliente.milisegundos(desde)))
    }

    /**
     * The same catalog goes to the view model and the cart, so both read one set of products.
     */
    private fun orden(): NuevaOrdenViewModel {
        val catalogo = CatalogoProductos(api.productosApiService)
        return NuevaOrdenViewModel(catalogo, CarritoCliente(api.carritoApiService, catalogo))
    }

    /** El carrito de Hospital Sur (el producto 12 ya no está en el catálogo); cada confirmación contesta la siguiente respuesta. */
    private fun servidorDelCarrito(vararg respuestas: MockResponse) = servidor { r ->
        when (r.requestUrl!!.encodedPath) {
            "/carrito" -> json(
                """{"cliente":"Hospital Sur","paisCodigo":"PE","lineas":[{"productoId":11,"cantidad":3},
                |{"productoId":12,"cantidad":1}],"fechaEntregaMasTemprana":"2026-03-12","fechaEntregaMaxima":"2026-04-10"}""".trimMargin(),
            )
            "/productos" -> json("""{"datos":[{"id":11,"nombre":"Gasa","precio":2.5,"monedaCodigo":"PEN"}]}""")
            "/productos/11" -> json(PedidosVendedorScreensTest.detalle(2, "PEN"))
            "/carrito/confirmar" -> {
                // Appending before indexing makes the first confirmation answer respuestas[0] and
                // the second respuestas[1]; each test passes one response per confirmation it
                // expects.
                enviadas += Gson().fromJson(r.body.readUtf8(), ConfirmarCarritoDto::class.java)
                respuestas[enviadas.size - 1]
            }
            else -> json("{}", 404)
        }
    }

    /** Espera [condicion], dejando correr lo que el hilo principal tenga pendiente (p. ej. la respuesta del backend). */
    private fun esperar(condicion: () -> Boolean) =
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condicion() }
}
