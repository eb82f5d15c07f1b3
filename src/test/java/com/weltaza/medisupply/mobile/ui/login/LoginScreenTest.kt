/*
 * Drives LoginScreen and LoginViewModel through the app's own ApiClient against a MockWebServer:
 * a wrong password, the first login of a seller without authenticator (secret and link, a wrong
 * and then a valid code) and an account that must set a new password before reaching the client
 * home.
 */
package com.weltaza.medisupply.mobile.ui.login

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ServidorDePrueba
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.network.ApiClient
import com.weltaza.medisupply.mobile.ui.theme.MobileTheme
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A phone-sized screen: on Robolectric's default 320x470 the second-factor card outgrows it.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * Attaches to the activity built in abrir.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var servidor: MockWebServer
    /**
     * Records what the view model saves or clears, so tests can assert on guardado directly.
     */
    private val tokens = object : AlmacenDeToken {
        var guardado: String? = null
        override fun getToken() = guardado
        override fun saveToken(token: String) { guardado = token }
        override fun clearToken() { guardado = null }
    }
    /**
     * Bumped by LoginScreen's seller and client callbacks. A sum of 0 at the end of a test shows
     * neither home was reached.
     */
    private var vendedor = 0
    private var cliente = 0

    /** Backend de prueba: cuentas por email, código válido 123456, menús según el token. */
    private val backend = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            // Read once up front, because readUtf8 drains the recorded body buffer; every branch
            // then inspects this copy.
            val cuerpo = request.body.readUtf8()
            // "Bearer t1" becomes t1, so the branches compare plain tokens. A request without the
            // header gives null.
            val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
            // Each account follows its own flow. nuevo@ gets t1 with siguiente codigo, and only
            // code 123456 sent with t1 yields t2. cambio@ gets k1 with siguiente clave_nueva and
            // trades it for k2 at /auth/clave. sinrol@ gets r1, whose menus are empty. Any other
            // email gets 401.
            return when (request.path?.substringBefore('?')) {
                "/auth/login" -> when {
                    "nuevo@" in cuerpo -> json(
                        """{"token":"t1","siguiente":"codigo","secreto":"JBSWY3DP","otpauth":"otpauth://totp/x?secret=JBSWY3DP"}""",
                    )
                    "sinrol@" in cuerpo -> json("""{"token":"r1"}""")
                    "cambio@" in cuerpo -> json("""{"token":"k1","siguiente":"clave_nueva"}""")
                    else -> MockResponse().setResponseCode(401)
                }
                "/auth/codigo" ->
                    if (token == "t1" && "123456" in cuerpo) json("""{"token":"t2"}""")
                    else json("""{"motivo":"codigo_invalido"}""", 400)
                "/auth/clave" -> if (token == "k1") json("""{"token":"k2"}""") else MockResponse().setResponseCode(401)
                "/auth/menus" -> when (token) {
                    "t2" -> json("""[{"codigo":"ventas","ruta":"/seller/orders"}]""")
                    "k2" -> json("""[{"codigo":"pedidos","ruta":"/client/orders"}]""")
                    "r1" -> json("[]")
                    else -> MockResponse().setResponseCode(401)
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /**
     * Unlike the shared json helper, this sets no Content-Type header.
     */
    private fun json(cuerpo: String, codigo: Int = 200) = MockResponse().setResponseCode(codigo).setBody(cuerpo)

    private fun texto(id: Int) = ApplicationProvider.getApplicationContext<android.content.Context>().getString(id)

    @Before
    fun abrir() {
        // Starts before the view model; the server listens at BuildConfig.BACKEND_URL, which
        // ApiClient targets.
        servidor = ServidorDePrueba.iniciar(backend)
        // The view model and ApiClient share tokens, so a token saved after one answer becomes the
        // Authorization of the next call. That is how t1 reaches /auth/codigo and k1 reaches
        // /auth/clave.
        val modelo = LoginViewModel(ApiClient(tokens).authApiService, tokens)
        // No test manifest declares ComponentActivity, so it is built directly; the empty rule finds it.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // dynamicColor = false keeps the Material theme from deriving its colors from the
            // platform wallpaper.
            MobileTheme(dynamicColor = false) {
                // The third callback counts seller entries and the fourth counts client entries;
                // the other callbacks do nothing.
                LoginScreen(modelo, {}, { vendedor++ }, { cliente++ }, {}, false, {})
            }
        }
    }

    @After
    fun cerrar() = servidor.shutdown()

    /**
     * Types into fields that are still empty, so each test calls this once, on the fresh screen
     * built in abrir.
     */
    private fun entrar(email: String, clave: String) {
        compose.onNodeWithTag("login_email").performTextInput(email)
        compose.onNodeWithTag("login_clave").performTextInput(clave)
        compose.onNodeWithTag("login_entrar").performClick()
    }

    private fun esperarTexto(id: Int) = esperarA { compose.onAllNodesWithText(texto(id)).fetchSemanticsNodes().isNotEmpty() }

    // waitForIdle runs the main looper, where the view model resumes after each answer.
    private fun esperarA(condicion: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); condicion() }

    /**
     * /auth/login answers 401 for this email; it must show the credentials error and reach neither
     * home.
     */
    @Test
    fun claveIncorrectaMuestraSuError() {
        entrar("vendedor@medi.example", "mala1234")
        esperarTexto(R.string.error_credentials)
        assertEquals(0, vendedor + cliente)
    }

    @Test
    fun cuentaSinMenusMovilesNoEntraYPierdeElToken() {
        entrar("sinrol@medi.example", "Clave123")
        esperarTexto(R.string.error_wrong_role)
        // With an empty menu list for r1, the view model must clear the token it saved at login.
        assertNull(tokens.guardado)
        assertEquals(0, vendedor + cliente)
    }

    @Test
    fun primerIngresoMuestraElSecretoRechazaUnCodigoMaloYConElBuenoEntraElVendedor() {
        entrar("nuevo@medi.example", "Clave123")
        // The secreto card appears only after the login answer with siguiente codigo has been
        // handled.
        esperarA { compose.onAllNodesWithTag("secreto").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("JBSWY3DP").assertExists()
        // Both the secret text and the button that opens the otpauth link must be shown.
        compose.onNodeWithText(texto(R.string.code_setup_open)).assertExists()

        // 000000 gets a 400 with motivo codigo_invalido. The error must show, the setup card must
        // stay and no home may open.
        compose.onNodeWithTag("codigo").performTextInput("000000")
        compose.onNodeWithText(texto(R.string.code_submit)).performClick()
        esperarTexto(R.string.error_codigo_invalido)
        compose.onNodeWithTag("secreto").assertExists()
        assertEquals(0, vendedor)

        // Replacement swaps out 000000 instead of appending the new digits after it.
        compose.onNodeWithTag("codigo").performTextReplacement("123456")
        compose.onNodeWithText(texto(R.string.code_submit)).performClick()
        esperarA { vendedor == 1 }
        // t2 from /auth/codigo replaces t1, and its ventas menu sends the app to the seller home
        // only.
        assertEquals("t2", tokens.guardado)
        assertEquals(0, cliente)
    }

    @Test
    fun claveNuevaMarcaDebilYDistintaYLuegoEntraElCliente() {
        entrar("cambio@medi.example", "Temporal1")
        esperarA { compose.onAllNodesWithTag("clave_nueva").fetchSemanticsNodes().isNotEmpty() }

        // "corta" must raise the weak-password error while typing, before any request is made.
        compose.onNodeWithTag("clave_nueva").performTextInput("corta")
        compose.onNodeWithText(texto(R.string.error_clave_debil)).assertExists()
        compose.onNodeWithTag("clave_nueva").performTextReplacement("Segura2026")
        // The confirmation differs from the new password by one digit, which gives the mismatch
        // error and a disabled button.
        compose.onNodeWithTag("clave_confirmacion").performTextInput("Segura2025")
        compose.onNodeWithText(texto(R.string.error_claves_distintas)).assertExists()
        compose.onNodeWithTag("cambiar_clave").assertIsNotEnabled()

        compose.onNodeWithTag("clave_confirmacion").performTextReplacement("Segura2026")
        // /auth/clave receives k1 and returns k2, whose pedidos menu sends the app to the client
        // home.
        compose.onNodeWithTag("cambiar_clave").performClick()
        esperarA { cliente == 1 }
        assertEquals("k2", tokens.guardado)
        assertEquals(0, vendedor)
    }
}
