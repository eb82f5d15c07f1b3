/*
 * Drives the seller's home through its real view model and repository against a MockWebServer.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.client.apiDePrueba
import com.weltaza.medisupply.mobile.ui.client.esperarTag
import com.weltaza.medisupply.mobile.ui.client.json
import com.weltaza.medisupply.mobile.ui.client.mostrar
import com.weltaza.medisupply.mobile.ui.client.servidor
import com.weltaza.medisupply.mobile.ui.client.texto
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SellerOrdersScreenTest {
    /**
     * The rule starts with no content; the screen is shown later, inside the server block.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun muestraLosPedidosYElToqueDaSuId() {
        servidor {
            // trimMargin strips everything up to the | on the second line, so both lines join into
            // one JSON with a single order, id 7.
            json(
                """{"datos":[{"id":7,"cliente":"Clínica Norte","estado":"Creado","etapa":null,"total":10.5,
                |"monedaCodigo":"COP","fecha":"2026-03-10T15:00:00Z"}]}""".trimMargin(),
            )
        }.use {
            // Holds the id that onOrderClick receives; it stays null until a tap.
            var abierto: Int? = null
            mostrar {
                // The real PedidosViewModel and PedidosVendedor run over the test API. The other
                // callbacks do nothing because the test only checks the order tap.
                SellerOrdersScreen(
                    viewModel = PedidosViewModel(PedidosVendedor(apiDePrueba().pedidosApiService)),
                    onSettingsClick = {},
                    onCreateOrderClick = {},
                    onOrderClick = { abierto = it },
                    onClientesClick = {},
                    onVisitasClick = {},
                )
            }
            // The tag is built from the order id, so once it appears the server's answer has been
            // loaded and shown.
            compose.esperarTag("pedido_7")
            compose.onNodeWithText("Clínica Norte").assertExists()
            // The title resource is formatted with the order id 7.
            compose.onNodeWithText(texto(R.string.pedido_titulo, 7)).assertExists()
            compose.onNodeWithTag("pedido_7").performClick()
            // The tap passed the order's id to the callback.
            assertEquals(7, abierto)
        }
    }
}
