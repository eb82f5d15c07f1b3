/*
 * Shared helpers of the home and registration screen tests: an ApiClient of the app with no stored
 * session, a MockWebServer on the app's backend address answering through a function, a way to show
 * a screen in a Robolectric activity that the empty compose rule finds, the app started from
 * MainActivity and logged into, waits for a node, and the app's own text for a string resource.
 */
package com.weltaza.medisupply.mobile.ui.client

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.weltaza.medisupply.mobile.MainActivity
import com.weltaza.medisupply.mobile.ServidorDePrueba
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.network.ApiClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric

/** El [ApiClient] de la app, sin sesión guardada. */
fun apiDePrueba(): ApiClient = ApiClient(
    object : AlmacenDeToken {
        override fun getToken(): String? = null
        override fun saveToken(token: String) = Unit
        override fun clearToken() = Unit
    },
)

/** Servidor de prueba que contesta cada petición con [respuesta]. */
fun servidor(respuesta: (RecordedRequest) -> MockResponse): MockWebServer =
    ServidorDePrueba.iniciar(
        object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = respuesta(request)
        },
    )

/** Respuesta JSON con [codigo]. */
fun json(cuerpo: String, codigo: Int = 200): MockResponse =
    MockResponse().setResponseCode(codigo).setHeader("Content-Type", "application/json").setBody(cuerpo)

/** Muestra [contenido] en una actividad (la regla vacía de Compose la encuentra). */
fun mostrar(contenido: @Composable () -> Unit) {
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = contenido)
}

/** Abre la app (MainActivity) y entra con [email] desde su inicio de sesión. */
fun ComposeTestRule.entrarEnLaApp(email: String): ActivityScenario<MainActivity> {
    val escenario = ActivityScenario.launch(MainActivity::class.java)
    esperarTag("login_email")
    onNodeWithTag("login_email").performTextInput(email)
    onNodeWithTag("login_clave").performTextInput("Clave2024")
    onNodeWithTag("login_entrar").performClick()
    return escenario
}

/** Espera a que aparezca el nodo con [tag]. */
fun ComposeTestRule.esperarTag(tag: String) =
    waitUntil(5_000) { onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

/** Espera a que aparezca [texto]. */
fun ComposeTestRule.esperarTexto(texto: String) =
    waitUntil(5_000) { onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

/** El texto de la app para [id]. */
fun texto(@StringRes id: Int, vararg args: Any): String =
    ApplicationProvider.getApplicationContext<Context>().getString(id, *args)
