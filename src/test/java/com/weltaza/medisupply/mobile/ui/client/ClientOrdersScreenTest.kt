/*
 * Drives the client's home through its real view model and repository against a MockWebServer.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The server answers every path with the same page holding order 5, so any list request the
 * repository makes receives it.
 */
@RunWith(RobolectricTestRunner::class)
class ClientOrdersScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun muestraSusPedidosConSuEtapaYElToqueDaSuId() {
        servidor {
            json(
                """{"datos":[{"id":5,"cliente":"Clínica Norte","estado":"Creado","etapa":"En alistamiento",
                |"total":null,"monedaCodigo":null,"fecha":"2026-03-10T15:00:00Z"}]}""".trimMargin(),
            )
        }.use {
            // Captures the id passed to onAbrirDetalle, so the tap can be checked once the click
            // returns.
            var abierto: Int? = null
            mostrar {
                // The real view model runs over an ApiClient with no stored session, so its
                // requests carry no token.
                ClientOrdersScreen(
                    viewModel = PedidosViewModel(PedidosVendedor(apiDePrueba().pedidosApiService)),
                    onSettings = {},
                    onCrearPedido = {},
                    onAbrirDetalle = { abierto = it },
                    onVisitas = {},
                    onEntregas = {},
                )
            }
            compose.esperarTag("pedido_5")
            compose.onNodeWithText(texto(R.string.pedido_titulo, 5)).assertExists()
            // substring = true finds the stage even when it is shown inside a longer text.
            compose.onNodeWithText("En alistamiento", substring = true).assertExists()
            compose.onNodeWithTag("pedido_5").performClick()
            // The tap must hand the order's id, 5, to onAbrirDetalle.
            assertEquals(5, abierto)
        }
    }
}
