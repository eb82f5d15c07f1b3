/*
 * The portfolio screens against a MockWebServer: the client list with its accent-blind search, and
 * a client's detail with its visits.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.weltaza.medisupply.mobile.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Both tests build their view model over one CarteraClientes, script the client endpoint they
 * need, show the screen on its own and wait for a tagged node before checking rows and texts.
 */
@RunWith(RobolectricTestRunner::class)
class CarteraPantallaTest : PruebaDeVendedor() {

    private val cartera = CarteraClientes(api.clientesApiService)

    @Test
    fun laCarteraListaLosClientesYLaBusquedaSinTildesHallaElNombreConTilde() {
        respuestas["GET /clientes"] = json(
            """[{"id":1,"nombre":"José Pérez","documento":"900","cxcPesos":0,"ciudad":"Bogotá","tipo":"Clínica"},
               {"id":2,"nombre":"Hospital Norte","documento":"901","cxcPesos":5,"ciudad":null,"tipo":null}]""",
        )
        val modelo = ClientesViewModel(cartera)
        mostrar { ClientesScreen(modelo, onCliente = {}, onOrdenes = {}, onNavigateToSettings = {}) }

        // Waiting for the second row means the list has loaded.
        esperarTag("cliente_2")
        compose.onNodeWithTag("cliente_1").assertExists()
        // jose perez has no accents yet keeps José Pérez and drops Hospital Norte.
        compose.onNodeWithTag("buscar_cliente").performTextInput("jose perez")
        compose.onNodeWithTag("cliente_1").assertExists()
        compose.onNodeWithTag("cliente_2").assertDoesNotExist()
    }

    @Test
    fun elDetalleDelClienteMuestraSusVisitas() {
        respuestas["GET /clientes/1"] = json(
            """{"id":1,"nombre":"José Pérez","tipo":"Clínica","ciudad":null,"telefono":null,"direccion":null,
               "visitas":[{"id":7,"fecha":"2026-03-10","horaInicio":"09:00","estadoCodigo":"realizada"}]}""",
        )
        // 1 is the client whose detail is scripted above.
        val modelo = DetalleClienteViewModel(cartera, 1)
        mostrar { DetalleClienteScreen(modelo, onVolver = {}) }

        esperarTag("cliente_nombre")
        // Scrolls the scrollable container until the visit row is reached, so its texts can be
        // found.
        compose.onNode(hasScrollAction()).performScrollToNode(hasTestTag("visita_cliente_7"))
        // The row joins fecha and horaInicio with a middle dot.
        compose.onNodeWithText("2026-03-10 · 09:00").assertExists()
        // The estadoCodigo realizada shows as its localized label.
        compose.onNodeWithText(texto(R.string.estado_visita_realizada)).assertExists()
    }
}
