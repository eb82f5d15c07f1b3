/*
 * Drives the seller's order screens (order detail, new order with the product detail and the order
 * bar) through their real view models and repositories, on the app's ApiClient against a
 * MockWebServer.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import android.os.Looper
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.Gson
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.CrearPedidoDto
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.data.models.LineaNuevaDto
import com.weltaza.medisupply.mobile.ui.client.apiDePrueba
import com.weltaza.medisupply.mobile.ui.client.esperarTag
import com.weltaza.medisupply.mobile.ui.client.esperarTexto
import com.weltaza.medisupply.mobile.ui.client.json
import com.weltaza.medisupply.mobile.ui.client.mostrar
import com.weltaza.medisupply.mobile.ui.client.servidor
import com.weltaza.medisupply.mobile.ui.client.texto
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoScreen
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoViewModel
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * All tests share one ApiClient with no session and one catalog. pedidas collects the requests
 * seen by servidorDelPedido so that query parameters and bodies can be checked.
 */
@RunWith(RobolectricTestRunner::class)
class PedidosVendedorScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val api = apiDePrueba()
    private val catalogo = CatalogoProductos(api.productosApiService)
    /**
     * The server's dispatcher thread appends while the test thread iterates in esperar and in the
     * assertions, so a copy-on-write list is used.
     */
    private val pedidas = CopyOnWriteArrayList<RecordedRequest>()

    @Test
    fun abreUnPedidoConSusLineasTotalYEstadoTrasReintentar() {
        var intentos = 0
        // The first request gets 500 and every later one gets PEDIDO, so the detail appears only
        // after the retry.
        servidor { if (intentos++ == 0) json("{}", 500) else json(PEDIDO) }.use {
            // Order id 99 matches the id inside PEDIDO.
            mostrar { DetallePedidoScreen(DetallePedidoViewModel(PedidosVendedor(api.pedidosApiService), 99), onVolver = {}) }
            compose.esperarTexto(texto(R.string.error_server))
            compose.onNodeWithText(texto(R.string.cat_retry)).performClick()
            compose.esperarTag("linea_11")
            // PEDIDO has one line of 2 units at 2.5, so 2 × 2.5 = 5.0, which is also the total.
            // Amounts go through precio so they match the app's COP format.
            compose.onNodeWithTag("pedido_numero").assertTextContains(texto(R.string.pedido_titulo, 99))
            compose.onNodeWithTag("pedido_total").assertTextContains(precio(5.0))
            compose.onNodeWithTag("pedido_estado").assertTextContains(texto(R.string.pedido_estado, "Creado"))
            compose.onNodeWithText(texto(R.string.pedido_linea_detalle, 2, precio(2.5), precio(5.0))).assertExists()
        }
    }

    @Test
    fun armaElPedidoQuitaYLoEnviaConUnaClave() {
        servidorDelPedido { json(PEDIDO) }.use {
            var creado: Int? = null
            // With neither a client nor a visit given, the screen must offer the client picker.
            val vm = pedido(clienteId = null, visitaId = null)
            mostrar { Pedido(vm) { creado = it } }
            compose.esperarTag("pedido_cliente_abrir")
            compose.onNodeWithTag("pedido_cliente_abrir").performClick()
            // Picking Clínica Norte (id 4, country CO) is what leads to the product list being
            // loaded.
            compose.onNodeWithText("Clínica Norte").performClick()
            compose.esperarTag("producto_11")
            compose.onNodeWithTag("buscar_producto").performTextInput("gasa")
            // Waits on the recorded requests rather than on the UI, proving that typing gasa sent
            // q=gasa to the server.
            esperar { pedidas.any { it.requestUrl!!.queryParameter("q") == "gasa" } }
            // The product search must carry the chosen client's country CO as pais.
            assertEquals("CO", pedidas.last { it.requestUrl!!.encodedPath == "/productos" }.requestUrl!!.queryParameter("pais"))
            // The quantity starts at 1, and one tap of cantidad_mas makes it 2. The line then
            // shows 2 units for 2 × 2.5 = 5.0.
            agregarProducto(mas = 1)
            compose.onNodeWithTag("ver_pedido").performClick()
            compose.onNodeWithText(texto(R.string.pedido_linea, 2, precio(5.0)), useUnmergedTree = true).assertExists()
            compose.onNodeWithTag("pedido_total_carrito").assertTextContains(texto(R.string.pedido_total, precio(5.0)))
            // Removing the only line leaves the order empty, so ordenar must be disabled.
            compose.onNodeWithTag("quitar_11").performClick()
            compose.onNodeWithTag("linea_11").assertDoesNotExist()
            compose.onNodeWithTag("ordenar").assertIsNotEnabled()
            // After the removal, cantidadDe(11) is coerced up to 1 and no taps are added, so the
            // new line is 1 unit.
            agregarProducto(mas = 0)
            compose.onNodeWithTag("ordenar").performClick()
            // onCreado must receive 99, the id of the order returned after the POST.
            esperar { creado == 99 }
            // Parses the body of the last POST. It must name client 4, hold one line of product 11
            // × 1 and carry a non-blank idempotency key.
            val enviado = Gson().fromJson(pedidas.last { it.method == "POST" }.body.readUtf8(), CrearPedidoDto::class.java)
            assertEquals(4, enviado.clienteId)
            assertEquals(listOf(LineaNuevaDto(11, 1)), enviado.lineas)
            assertTrue(enviado.claveIdempotencia.isNotBlank())
        }
    }

    @Test
    fun masDeLoQueHayDiceCuantoHay() {
        servidorDelPedido { json(PEDIDO) }.use {
            val vm = pedido(clienteId = 4, visitaId = null)
            mostrar { Pedido(vm) }
            compose.esperarTag("producto_11")
            // Adds 9 units through the view model on the UI thread, bypassing the detail screen,
            // against the stock of 5 given by detalle(5).
            compose.runOnUiThread { vm.agregar(Gson().fromJson(detalle(5), DetalleProductoDto::class.java), 9) }
            compose.onNodeWithTag("pedido_error").assertTextContains(texto(R.string.pedido_solo_hay, 5))
            compose.onNodeWithTag("ordenar").assertIsNotEnabled()
            // The detail opens from the order's quantity, via cantidadDe. With 9 typed against a
            // stock of 5, it must show the same limit and disable agregar.
            compose.onNodeWithTag("producto_11").performClick()
            compose.esperarTag("agregar")
            compose.onNodeWithTag("cantidad").performTextReplacement("9")
            compose.onNodeWithTag("solo_hay").assertTextContains(texto(R.string.pedido_solo_hay, 5))
            compose.onNodeWithTag("agregar").assertIsNotEnabled()
        }
    }

    @Test
    fun faltanteDelBackendMarcaLaLinea() {
        // Order creation answers 409, listing product 11 with 1 requested and 0 available.
        servidorDelPedido { json("""{"lineas":[{"productoId":11,"solicitado":1,"disponible":0}]}""", 409) }.use {
            val vm = pedido(clienteId = 4, visitaId = null)
            mostrar { Pedido(vm) }
            compose.esperarTag("producto_11")
            agregarProducto(mas = 0)
            compose.onNodeWithTag("ordenar").performClick()
            compose.esperarTag("pedido_error")
            compose.onNodeWithTag("pedido_error").assertTextContains(texto(R.string.pedido_sin_existencias))
            compose.onNodeWithTag("ver_pedido").performClick()
            // After the 409, the cart line for product 11 must show that 0 are available.
            compose.onNodeWithTag("solo_hay_11", useUnmergedTree = true).assertTextContains(texto(R.string.pedido_solo_hay, 0))
        }
    }

    @Test
    fun desdeUnaVisitaElClienteQuedaFijo() {
        servidorDelPedido { json(PEDIDO) }.use {
            // Coming from visit 8 with client 4, the client is fixed before any picking.
            mostrar { Pedido(pedido(clienteId = 4, visitaId = 8)) }
            compose.esperarTag("producto_11")
            compose.onNodeWithTag("pedido_visita").assertExists()
            // The client field must show Clínica Norte but stay disabled, with no picker button.
            compose.onNodeWithTag("pedido_cliente").assertTextContains("Clínica Norte").assertIsNotEnabled()
            compose.onNodeWithTag("pedido_cliente_abrir").assertDoesNotExist()
        }
    }

    /** Abre el producto 11 del catálogo, sube [mas] unidades y lo agrega. */
    private fun agregarProducto(mas: Int) {
        compose.onNodeWithTag("producto_11").performClick()
        compose.esperarTag("agregar")
        // performScrollTo runs before each click, since the controls are reached by scrolling the
        // detail screen.
        repeat(mas) { compose.onNodeWithTag("cantidad_mas").performScrollTo().performClick() }
        compose.onNodeWithTag("agregar").performScrollTo().performClick()
        // onAgregar closes the detail, so waiting for ordenar confirms the test is back on the
        // order screen.
        compose.esperarTag("ordenar")
    }

    private fun pedido(clienteId: Int?, visitaId: Int?) = NuevoPedidoViewModel(
        PedidosVendedor(api.pedidosApiService),
        CarteraClientes(api.clientesApiService),
        catalogo,
        clienteId,
        visitaId,
    )

    /** El pedido nuevo y el detalle de producto unidos como en la navegación de la app. */
    @Composable
    private fun Pedido(vm: NuevoPedidoViewModel, onCreado: (Int) -> Unit = {}) {
        // Holds the id of the product whose detail is open; null shows the order screen instead.
        var abierto by remember { mutableStateOf<Int?>(null) }
        val id = abierto
        if (id == null) {
            NuevoPedidoScreen(vm, onProducto = { abierto = it }, onCreado = onCreado, onVolver = {})
        } else {
            // remember(id) keeps one detail view model per opened product, built with the order's
            // country. Adding a product hands it to the order and closes the detail.
            DetalleProductoScreen(
                viewModel = remember(id) { DetalleProductoViewModel(catalogo, id, vm.pais) },
                onVolver = { abierto = null },
                onAgregar = { producto, cantidad ->
                    vm.agregar(producto, cantidad)
                    abierto = null
                },
                cantidadInicial = vm.cantidadDe(id).coerceAtLeast(1),
            )
        }
    }

    /**
     * Records each request into pedidas, then routes by path. Only /pedidos is left to each test
     * through alCrear.
     */
    private fun servidorDelPedido(alCrear: () -> MockResponse) = servidor { r ->
        pedidas += r
        // encodedPath excludes the query, so /productos with q and pais still reaches the catalog
        // branch.
        when (r.requestUrl!!.encodedPath) {
            "/clientes" -> json(
                """[{"id":4,"nombre":"Clínica Norte","documento":"900","cxcPesos":0,"paisCodigo":"CO","ciudad":null,"tipo":null}]""",
            )
            "/productos" -> json("""{"datos":[{"id":11,"nombre":"Gasa","precio":2.5,"monedaCodigo":"COP"}]}""")
            "/productos/11" -> json(detalle(5))
            "/pedidos" -> alCrear()
            else -> json("{}", 404)
        }
    }

    /**
     * Formats an amount as the app does for COP, so expected texts match what the screens show.
     */
    private fun precio(valor: Double) = CatalogoProductos.precio(valor, "COP")!!

    /** Espera [condicion], dejando correr lo que el hilo principal tenga pendiente (p. ej. la respuesta del backend). */
    private fun esperar(condicion: () -> Boolean) =
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condicion() }

    companion object {
        /**
         * Product 11 in country CO, priced 2.5 in the given currency, with disponible units of
         * stock.
         */
        fun detalle(disponible: Int, moneda: String = "COP") =
            """{"id":11,"nombre":"Gasa","descripcion":null,"sku":"G-11","categoria":null,"fabricante":"Tejidos",
            |"proveedores":[],"paisCodigo":"CO","inventario":{"disponible":$disponible},"bodegaDespacho":null,
            |"precio":2.5,"monedaCodigo":"$moneda","precioActualizadoEn":null,"normativas":{"registros":[]}}""".trimMargin()

        /**
         * Order 99 for Clínica Norte in state Creado, with one line of 2 × 2.5 = 5.0 and a total
         * of 5.0 COP.
         */
        const val PEDIDO = """{"id":99,"cliente":"Clínica Norte","estado":"Creado","etapa":null,"motivo":null,
            "total":5.0,"monedaCodigo":"COP","fechaEntregaEstimada":null,"visitaId":null,"etapas":[],
            "lineas":[{"productoId":11,"producto":"Gasa","cantidad":2,"precioUnitario":2.5,"subtotal":5.0}]}"""
    }
}
