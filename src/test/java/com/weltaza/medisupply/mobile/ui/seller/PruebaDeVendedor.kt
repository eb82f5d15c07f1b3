/*
 * Base of the seller screen tests: a MockWebServer at the app's backend address that answers each
 * "METHOD /path" with the JSON the test sets and records every request, the app's real ApiClient
 * over it, and a bare ComponentActivity (registered with Robolectric, as there is no test
 * manifest) that shows the screen under test.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.weltaza.medisupply.mobile.ServidorDePrueba
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.network.ApiClient
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

abstract class PruebaDeVendedor {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val app: Application = ApplicationProvider.getApplicationContext()

    /** Respuesta por "MÉTODO /ruta"; lo demás recibe un 404. */
    protected val respuestas = mutableMapOf<String, MockResponse>()

    /** Peticiones recibidas como "MÉTODO /ruta cuerpo". */
    protected val recibidas = CopyOnWriteArrayList<String>()

    protected val api = ApiClient(
        object : AlmacenDeToken {
            override fun getToken(): String? = "token-vendedor"
            override fun saveToken(token: String) = Unit
            override fun clearToken() = Unit
        },
    )

    private lateinit var servidor: MockWebServer
    private var escenario: ActivityScenario<ComponentActivity>? = null

    @Before
    fun arrancarServidor() {
        servidor = ServidorDePrueba.iniciar(
            object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val clave = "${request.method} ${request.path}"
                    recibidas += "$clave ${request.body.readUtf8()}"
                    return respuestas[clave] ?: MockResponse().setResponseCode(404)
                }
            },
        )
    }

    @After
    fun pararServidor() {
        escenario?.close()
        servidor.shutdown()
    }

    protected fun json(cuerpo: String, codigo: Int = 200): MockResponse =
        MockResponse().setResponseCode(codigo).setHeader("Content-Type", "application/json").setBody(cuerpo)

    protected fun mostrar(contenido: @Composable () -> Unit) {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        escenario = ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { contenido() } }
    }

    protected fun texto(id: Int, vararg args: Any): String = app.getString(id, *args)

    protected fun esperarTexto(texto: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun esperarTag(tag: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    }

    /** Toca el nodo [tag], desplazando antes su lista si está dentro de una. */
    protected fun pulsar(tag: String) {
        esperarTag(tag)
        val desplazable = hasTestTag(tag) and hasAnyAncestor(hasScrollAction())
        if (compose.onAllNodes(desplazable).fetchSemanticsNodes().isNotEmpty()) {
            compose.onNodeWithTag(tag).performScrollTo()
        }
        compose.onNodeWithTag(tag).performClick()
    }
}
