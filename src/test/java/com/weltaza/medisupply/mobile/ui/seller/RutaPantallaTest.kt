/*
 * The route screen against a MockWebServer: stops with their legs, the warning on a stop that
 * can't be reached in time, and the arrows moving to another day.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import com.weltaza.medisupply.mobile.R
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RutaPantallaTest : PruebaDeVendedor() {

    /**
     * Stop id n sits at 4.n,-74.n. A negative holgura marks a stop whose leg runs past its window.
     */
    private fun parada(id: Int, minutos: Int, metros: Int, holgura: Int) =
        """{"id":$id,"orden":$id,"cliente":"Cliente $id","horaInicio":"09:00","horaFin":"10:00",
            "estadoCodigo":"agendada","direccion":"Calle $id","latitud":4.$id,"longitud":-74.$id,
            "desplazamiento":{"minutos":$minutos,"metros":$metros,"holgura":$holgura}}"""

    @Test
    fun laRutaListaParadasConTramosAvisaLaInalcanzableYLasFlechasCambianElDia() {
        val hoy = LocalDate.now()
        // The route path carries the ISO date, for example /rutas/2026-03-10, so the view model
        // must first ask for today.
        respuestas["GET /rutas/$hoy"] = json(
            """{"paradas":[${parada(1, 20, 8000, 10)},${parada(2, 65, 30500, -15)}],
                "polilinea":null,"fuente":"google","totalMinutos":85,"totalMetros":38500}""",
        )
        // The next day answers an empty route, so the no-stops text shows that the arrow loaded a
        // new date.
        respuestas["GET /rutas/${hoy.plusDays(1)}"] =
            json("""{"paradas":[],"polilinea":null,"fuente":null,"totalMinutos":0,"totalMetros":0}""")
        // The real view model and AgendaVisitas over the base class's ApiClient, so every request
        // reaches the mock server.
        val modelo = RutaViewModel(AgendaVisitas(api.visitasApiService))
        mostrar { RutaScreen(modelo, onVolver = {}, onVisita = {}, onAbrirEnlace = {}) }

        // Waiting for the last stop means the whole route answer has been shown.
        esperarTag("parada_2")
        compose.onNodeWithText("Cliente 1").assertExists()
        compose.onNodeWithTag("tramo_2").assertExists()
        // Stop 2's leg of 65 minutes is written as 1 h 05 min.
        compose.onNodeWithText("1 h 05 min", substring = true).assertExists()
        // Stop 1 keeps 10 minutes of holgura, so it gets no warning.
        compose.onNodeWithTag("aviso_1").assertDoesNotExist()
        // Stop 2's holgura of -15 gives the warning with the amount written as 15 min.
        compose.onNodeWithText(texto(R.string.ruta_no_alcanza, "15 min")).assertExists()

        // pulsar scrolls the arrow into view first when it sits inside a scrolling list.
        pulsar("ruta_dia_siguiente")
        esperarTexto(texto(R.string.ruta_sin_paradas))
        // The model's date moved forward by exactly one day.
        assertEquals(hoy.plusDays(1), modelo.fecha.value)
    }
}
