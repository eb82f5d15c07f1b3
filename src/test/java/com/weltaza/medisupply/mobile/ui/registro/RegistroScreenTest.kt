/*
 * Drives the sign-up screen through its real view model and RegistroCliente against a
 * MockWebServer: options from the backend, client-side checks, success and a refusal.
 */
package com.weltaza.medisupply.mobile.ui.registro

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.client.apiDePrueba
import com.weltaza.medisupply.mobile.ui.client.esperarTag
import com.weltaza.medisupply.mobile.ui.client.esperarTexto
import com.weltaza.medisupply.mobile.ui.client.json
import com.weltaza.medisupply.mobile.ui.client.mostrar
import com.weltaza.medisupply.mobile.ui.client.servidor
import com.weltaza.medisupply.mobile.ui.client.texto
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Every test opens RegistroScreen over a new view model and client, backed by a mock server that
 * answers any GET with one client type and one country, and any other request with the test's own
 * sign-up response. Dropdowns are filled through elegir, which waits for those options, so llenar
 * relies on the GET answer. Submission goes through registrarClinica; the validation test stops
 * short of it and checks the button instead.
 */
@RunWith(RobolectricTestRunner::class)
class RegistroScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Backend con opciones; el alta responde [alta]. */
    private fun backend(alta: MockResponse): MockWebServer = servidor { peticion ->
        if (peticion.method == "GET") {
            // Codes differ from display names, so the body check can tell which of the two the
            // form posts.
            json("""{"tipos":[{"codigo":"hospital","nombre":"Hospital"}],"paises":[{"codigo":"CO","nombre":"Colombia"}]}""")
        } else {
            alta
        }
    }

    private fun escribir(tag: String, valor: String) = compose.onNodeWithTag(tag).performTextInput(valor)

    private fun elegir(tag: String, opcion: String) {
        // The dropdown opener may be below the fold, so it is scrolled into view before the tap.
        compose.onNodeWithTag("${tag}_abrir").performScrollTo().performClick()
        // Options come from the backend, so the menu item may not exist until that answer is in.
        compose.esperarTexto(opcion)
        compose.onNodeWithText(opcion).performClick()
        // The field then shows the chosen display name.
        compose.onNodeWithTag(tag).assertTextContains(opcion)
    }

    private fun abrir() =
        mostrar { RegistroScreen(RegistroViewModel(RegistroCliente(apiDePrueba().registroApiService)), onVolver = {}) }

    /** Llena el formulario, eligiendo entre las opciones del backend. */
    private fun llenar(email: String = "ana@norte.co", clave: String = "clave1234", confirmacion: String = clave) {
        escribir("registro_nombre", "Clínica Norte")
        elegir("registro_pais", "Colombia")
        escribir("registro_identificacion", "900123")
        elegir("registro_tipo", "Hospital")
        escribir("registro_responsable", "Ana Ruiz")
        escribir("registro_email", email)
        escribir("registro_clave", clave)
        // confirmacion defaults to clave, so the default form passes the matching check.
        escribir("registro_confirmacion", confirmacion)
    }

    private fun registrarClinica() {
        abrir()
        llenar()
        // The submit button may be off screen after filling, so it is scrolled to first.
        compose.onNodeWithTag("registrarse").performScrollTo().performClick()
    }

    @Test
    fun formularioValidoRegistraConLasOpcionesDelBackend() {
        backend(json("""{"email":"ana@norte.co"}""", 201)).use { servidor ->
            registrarClinica()
            // The success message names the registered email.
            compose.esperarTag("registro_exitoso")
            compose.onNodeWithTag("registro_exitoso").assertTextEquals(texto(R.string.registro_exitoso, "ana@norte.co"))
            // Skips the options GET so the next request taken is the sign-up POST.
            servidor.takeRequest()
            val cuerpo = servidor.takeRequest().body.readUtf8()
            // The body must carry the codes CO and hospital, not the names Colombia and Hospital
            // that were picked.
            assertTrue(cuerpo, """"paisCodigo":"CO"""" in cuerpo && """"tipoClienteCodigo":"hospital"""" in cuerpo)
        }
    }

    @Test
    fun unRechazoDelBackendSeMuestra() {
        // A 409 with email_registrado must appear as its localized message.
        backend(json("""{"motivo":"email_registrado"}""", 409)).use {
            registrarClinica()
            compose.esperarTag("registro_error")
            compose.onNodeWithTag("registro_error").assertTextEquals(texto(R.string.registro_email_registrado))
        }
    }

    @Test
    fun emailClaveYConfirmacionSeMarcanYNoDejanEnviar() {
        // No submission is expected, so any response will do.
        backend(json("{}")).use {
            abrir()
            // Sin escribir nada no hay errores a la vista.
            compose.onNodeWithText(texto(R.string.registro_email_invalido)).assertDoesNotExist()
            // The email has no dot after the at sign, the password is corta1 and the confirmation
            // differs, so each of the three checks fails.
            llenar(email = "ana@norte", clave = "corta1", confirmacion = "otra")
            compose.onNodeWithText(texto(R.string.registro_email_invalido)).assertExists()
            compose.onNodeWithText(texto(R.string.error_clave_debil)).assertExists()
            compose.onNodeWithText(texto(R.string.error_claves_distintas)).assertExists()
            // With these errors showing, the form cannot be sent.
            compose.onNodeWithTag("registrarse").assertIsNotEnabled()
        }
    }
}
