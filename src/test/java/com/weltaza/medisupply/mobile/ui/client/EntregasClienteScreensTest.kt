/*
 * Drives the client's deliveries list and the tracking of one delivery through their real view
 * models and EntregasCliente against a MockWebServer.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntregasClienteScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each call makes a new repository on a fresh ApiClient with no stored session.
     */
    private fun entregas(): EntregasCliente = EntregasCliente(apiDePrueba().entregasApiService)

    @Test
    fun listaConEstadoYReprogramacionYEnTransitoLlevaAlSeguimiento() {
        // Two deliveries are returned. Delivery 1 is in transit with a plate. Delivery 2 is
        // scheduled and carries an anterior attempt marked no_realizada, which drives the
        // rescheduled line.
        servidor {
            json(
                """[{"id":1,"pedidoId":10,"estadoCodigo":"en_transito","estado":"En tránsito",
                |"fechaProgramada":"2026-03-10T15:00:00Z","placa":"ABC123","anterior":null},
                |{"id":2,"pedidoId":11,"estadoCodigo":"programada","estado":"Programada",
                |"fechaProgramada":"2026-03-12T15:00:00Z","placa":null,"anterior":{"fechaProgramada":
                |"2026-03-09T15:00:00Z","estadoCodigo":"no_realizada","estado":"No realizada","observaciones":"Cerrado"}}]
                """.trimMargin(),
            )
        }.use {
            var seguimiento: Int? = null
            var pedido: Int? = null
            mostrar {
                ClientDeliveriesScreen(EntregasViewModel(entregas()), onSeguimiento = { seguimiento = it }, onPedido = { pedido = it })
            }
            // Waiting for the second card makes sure the whole list has rendered before anything
            // is checked.
            compose.esperarTag("entrega_2")
            // State labels are checked against the app's own strings for en_transito and
            // programada.
            compose.onNodeWithText(texto(R.string.entrega_en_camino)).assertExists()
            compose.onNodeWithText(texto(R.string.entrega_programada)).assertExists()
            // useUnmergedTree reaches the inner text node of card 2. The expected text is built
            // with the same fechaLocal formatter and not-done string, so it follows the test
            // machine's zone.
            compose.onNodeWithTag("reprogramada_2", useUnmergedTree = true).assertTextEquals(
                texto(
                    R.string.entrega_reprogramada,
                    PedidosVendedor.fechaLocal("2026-03-09T15:00:00Z"),
                    texto(R.string.entrega_anterior_no_realizada),
                ),
            )
            // Delivery 1 is in transit, so it must go to onSeguimiento with its own id. Delivery 2
            // must go to onPedido with its order id 11, not its delivery id 2.
            compose.onNodeWithTag("entrega_1").performClick()
            compose.onNodeWithTag("entrega_2").performClick()
            assertEquals(1, seguimiento)
            assertEquals(11, pedido)
        }
    }

    @Test
    fun unErrorSeReintentaYUnaListaVaciaLoDice() {
        var llamadas = 0
        // The first request gets 500 and every later one an empty list. So the error shows first,
        // and the retry is what brings the empty message.
        servidor { if (llamadas++ == 0) json("{}", 500) else json("[]") }.use {
            mostrar { ClientDeliveriesScreen(EntregasViewModel(entregas())) }
            compose.esperarTexto(texto(R.string.error_server))
            compose.onNodeWithText(texto(R.string.reintentar)).performClick()
            compose.esperarTexto(texto(R.string.sin_entregas))
        }
    }

    @Test
    fun seguimientoMuestraCamionYHoras() {
        servidor {
            json(
                """{"id":1,"pedidoId":10,"estadoCodigo":"en_transito","estado":"En tránsito",
                |"vehiculo":{"placa":"ABC123","posicion":{"latitud":4.6,"longitud":-74.1,"fecha":"2026-03-10T14:30:00Z"}},
                |"destino":{"cliente":"Clínica Norte","direccion":"Cra 1","ciudad":"Bogotá","latitud":4.7,"longitud":-74.0},
                |"llegadaEstimada":"2026-03-10T15:10:00Z","fechaProgramada":"2026-03-10T15:00:00Z"}""".trimMargin(),
            )
        }.use { servidor ->
            // El mapa por omisión (MapaDeLaEntrega) no pinta nada sin clave de Maps.
            mostrar { SeguimientoEntregaScreen(SeguimientoViewModel(entregas(), 1), onVolver = {}) }
            // Waiting for the truck label means the tracking response has been parsed and shown.
            compose.esperarTag("entrega_camion")
            // takeRequest returns the first recorded request, which must be the tracking call for
            // delivery 1.
            assertEquals("/entregas/1/seguimiento", servidor.takeRequest().path)
            // The title uses pedidoId 10, not delivery id 1.
            compose.onNodeWithTag("entrega_titulo").assertTextEquals(texto(R.string.entrega_titulo, 10))
            compose.onNodeWithTag("entrega_camion").assertTextEquals(texto(R.string.entrega_camion, "ABC123"))
            // Both times go through PedidosVendedor.fechaYHoraLocal, so the expectations follow
            // whatever zone the test runs in.
            compose.onNodeWithTag("entrega_llegada_estimada").assertTextEquals(
                texto(R.string.entrega_llegada_estimada, PedidosVendedor.fechaYHoraLocal("2026-03-10T15:10:00Z")),
            )
            compose.onNodeWithTag("entrega_programada").assertTextEquals(
                texto(R.string.entrega_llegada_programada, PedidosVendedor.fechaYHoraLocal("2026-03-10T15:00:00Z")),
            )
        }
    }
}
