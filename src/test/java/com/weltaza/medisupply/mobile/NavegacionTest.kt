/*
 * Walks the app from MainActivity as MediSupplyNavHost joins it, against a MockWebServer: the
 * seller's tabs, Back and logout; the client's tabs; language and dark mode chosen on login; and a
 * 401 on a stored token returning to login.
 */
package com.weltaza.medisupply.mobile

import android.content.Context
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.weltaza.medisupply.mobile.stubs.AlmacenDeClavesDePrueba
import com.weltaza.medisupply.mobile.ui.client.entrarEnLaApp
import com.weltaza.medisupply.mobile.ui.client.esperarTag
import com.weltaza.medisupply.mobile.ui.client.json
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs under Robolectric, so MainActivity, its navigation and the app's real network stack all
 * start inside the JVM. Each test gets a fresh server from antes, which despues shuts down.
 */
@RunWith(RobolectricTestRunner::class)
class NavegacionTest {
    /**
     * The empty rule hosts no activity of its own. It attaches to whatever activity the test
     * launches, which here is MainActivity through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var servidor: MockWebServer
    /**
     * Once a test sets this to true, every data request gets 401. That is how a stored token
     * expiring mid-session is produced.
     */
    private var vencido = false
    /**
     * Overwritten by every request, so it holds the Accept-Language header of the most recent call
     * the app made.
     */
    private var idioma: String? = null
    /**
     * Holds every path the app requested, in order and with the query dropped, so tests can assert
     * that a call such as /auth/logout was made.
     */
    private val rutas = mutableListOf<String>()

    @Before
    fun antes() {
        AlmacenDeClavesDePrueba.instalar()
        servidor = ServidorDePrueba.iniciar(
            object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Cutting at '?' lets list endpoints match whatever query parameters the app
                    // adds.
                    val ruta = request.path.orEmpty().substringBefore('?').also { rutas += it }
                    idioma = request.getHeader("Accept-Language")
                    val token = request.getHeader("Authorization")
                    return when {
                        ruta == "/auth/login" ->
                            json(if ("cliente@" in request.body.readUtf8()) """{"token":"tc"}""" else """{"token":"tv"}""")
                        // Only the seller token tv receives the ventas menu. Any other
                        // Authorization, including tc, falls through to the client's pedidos menu
                        // on the next line.
                        ruta == "/auth/menus" && token == "Bearer tv" -> json("""[{"codigo":"ventas","ruta":"/seller"}]""")
                        ruta == "/auth/menus" -> json("""[{"codigo":"pedidos","ruta":"/client"}]""")
                        ruta == "/auth/logout" -> MockResponse().setResponseCode(204)
                        // Sits after the auth routes, so login, menus and logout still succeed
                        // while vencido is set. Only the data routes answer 401.
                        vencido -> MockResponse().setResponseCode(401)
                        ruta == "/pedidos" -> json("""{"datos":[]}""")
                        ruta == "/clientes" ->
                            json("""[{"id":1,"nombre":"Clínica Norte","documento":"9","cxcPesos":0,"paisCodigo":"CO"}]""")
                        ruta == "/visitas" || ruta == "/entregas" -> json("[]")
                        else -> MockResponse().setResponseCode(404)
                    }
                }
            },
        )
    }

    @After
    fun despues() = servidor.shutdown()

    /**
     * Reads the app's own string, so tabs are clicked by the label the app actually shows.
     */
    private fun texto(id: Int) = ApplicationProvider.getApplicationContext<Context>().getString(id)

    @Test
    fun elVendedorRecorreSusPestanasVuelveConAtrasYCierraSesion() {
        compose.entrarEnLaApp("vendedor@medisupply.example")
        compose.esperarTag("crear_pedido")
        compose.onNodeWithText(texto(R.string.nav_clients)).performClick()
        compose.esperarTag("buscar_cliente")
        compose.onNodeWithText(texto(R.string.nav_visits)).performClick()
        compose.esperarTag("agendar_visita")
        // Las pestañas no se apilan: Atrás vuelve al inicio del vendedor.
        Espresso.pressBack()
        compose.esperarTag("crear_pedido")
        compose.onNodeWithTag("abrir_ajustes").performClick()
        compose.esperarTag("cerrar_sesion")
        compose.onNodeWithTag("cerrar_sesion").performClick()
        compose.esperarTag("login_email")
        // Logout is reached through settings. This check confirms the app called the server,
        // rather than only returning to the login screen.
        assertTrue("/auth/logout" in rutas)
    }

    @Test
    fun elClienteRecorreSusPestanas() {
        compose.entrarEnLaApp("cliente@clinica.example")
        compose.esperarTag("crear_orden")
        compose.onNodeWithText(texto(R.string.nav_deliveries)).performClick()
        // No tag is awaited for deliveries. The test instead waits for the /entregas request to
        // reach the dispatcher, which answers it with an empty list.
        compose.waitUntil(5_000) { "/entregas" in rutas }
        compose.onNodeWithText(texto(R.string.nav_visits)).performClick()
        compose.waitForIdle()
        // The visits tab is checked by its selected state rather than by a screen tag.
        compose.onNodeWithText(texto(R.string.nav_visits)).assertIsSelected()
        compose.onNodeWithText(texto(R.string.nav_orders)).performClick()
        compose.esperarTag("crear_orden")
    }

    @Test
    fun elIdiomaYElModoOscuroSeAplicanDesdeElLogin() {
        // Launches the app directly instead of calling entrarEnLaApp, because the language and
        // dark-mode controls must be used before the credentials are typed.
        ActivityScenario.launch(MainActivity::class.java)
        compose.esperarTag("idioma")
        compose.onNodeWithTag("idioma").performClick()
        compose.onNodeWithTag("idioma_pt").performClick()
        // After pt is chosen, the login screen must show the text Entrar.
        compose.onNodeWithText("Entrar").assertExists()
        compose.onNodeWithTag("modo_oscuro").performClick()
        compose.onNodeWithTag("modo_oscuro").assertIsOn()
        // Toggling dark mode must leave the login form in place.
        compose.onNodeWithTag("login_entrar").assertExists()
        compose.onNodeWithTag("login_email").performTextInput("vendedor@medisupply.example")
        compose.onNodeWithTag("login_clave").performTextInput("Clave2024")
        compose.onNodeWithTag("login_entrar").performClick()
        compose.esperarTag("crear_pedido")
        // idioma holds the header of the last request made before the seller home appeared. So pt
        // here shows the choice made on login carries into the session's requests.
        assertEquals("pt", idioma)
    }

    @Test
    fun un401ConTokenGuardadoVuelveAlLogin() {
        compose.entrarEnLaApp("vendedor@medisupply.example")
        compose.esperarTag("crear_pedido")
        // The flag is flipped after the seller home has loaded. The next data request, /clientes
        // from the clients tab, then gets 401 while still sending token tv.
        vencido = true
        compose.onNodeWithText(texto(R.string.nav_clients)).performClick()
        // Reaching login_email shows that the app ended the session on that 401 and navigated back
        // to login.
        compose.esperarTag("login_email")
    }
}
