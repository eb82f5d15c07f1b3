/*
 * Runs the app's own ApiClient over a TokenManager (with the keystore stand-in) against a
 * MockWebServer at BuildConfig.BACKEND_URL: the headers every request carries, and how a 401 ends
 * the session only when a token was sent.
 */
package com.weltaza.medisupply.mobile.data.network

import android.content.Context
import androidx.security.crypto.MasterKey
import androidx.test.core.app.ApplicationProvider
import com.weltaza.medisupply.mobile.BuildConfig
import com.weltaza.medisupply.mobile.ServidorDePrueba
import com.weltaza.medisupply.mobile.data.local.TokenManager
import com.weltaza.medisupply.mobile.data.models.LoginCredentialsDto
import com.weltaza.medisupply.mobile.stubs.AlmacenDeClavesDePrueba
import java.security.KeyStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/**
 * preparar builds a new TokenManager and ApiClient for each test. A test that needs a server
 * starts it through responder, and cerrar closes it.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var tokens: TokenManager
    private lateinit var cliente: ApiClient
    /**
     * Nullable because the last test starts no server, so cerrar has to accept it being unset.
     */
    private var servidor: MockWebServer? = null

    @Before
    fun preparar() {
        AlmacenDeClavesDePrueba.instalar()
        // Built after instalar, because the last test shows TokenManager's store depends on the
        // AndroidKeyStore master key.
        tokens = TokenManager(context)
        cliente = ApiClient(tokens)
    }

    @After
    fun cerrar() {
        servidor?.shutdown()
    }

    /**
     * Every request gets the same code and body, whatever its path. The server is also kept in the
     * field so cerrar shuts it down.
     */
    private fun responder(codigo: Int, cuerpo: String): MockWebServer =
        ServidorDePrueba.iniciar(
            object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    MockResponse().setResponseCode(codigo).setBody(cuerpo)
            },
        ).also { servidor = it }

    @Test
    fun cadaPeticionLlevaTokenIdiomaYAgente() = runBlocking {
        val servidor = responder(200, "[]")
        // The token and the language are set before the call. The recorded request then shows that
        // ApiClient added both as headers.
        tokens.saveToken("t1")
        cliente.currentLanguage = "pt"

        cliente.clientesApiService.asignados()

        val peticion = servidor.takeRequest()
        assertEquals("Bearer t1", peticion.getHeader("Authorization"))
        assertEquals("pt", peticion.getHeader("Accept-Language"))
        // Only the prefix up to "(Android " is compared; the rest of the agent string is not
        // checked.
        assertTrue(peticion.getHeader("User-Agent")!!.startsWith("MediSupply/${BuildConfig.VERSION_NAME} (Android "))
    }

    @Test
    fun un401ConTokenLoBorraYTerminaLaSesion() = runBlocking {
        responder(401, "")
        tokens.saveToken("caducado")

        // runCatching keeps the HttpException, so its code can be checked without failing the
        // test.
        val error = runCatching { cliente.visitasApiService.visitas() }.exceptionOrNull()

        assertEquals(401, (error as HttpException).code())
        // A 401 on a request that carried a token must clear the stored token.
        assertNull(tokens.getToken())
        // first() suspends until sesionTerminada emits. If nothing is emitted within two seconds,
        // the timeout fails the test.
        withTimeout(2_000) { cliente.sesionTerminada.first() }
    }

    @Test
    fun un401SinTokenNoTerminaLaSesion() = runBlocking {
        // No token is saved here, so the login request goes out without Authorization.
        responder(401, "")

        runCatching { cliente.authApiService.login(LoginCredentialsDto("a@b.co", "mala1234")) }

        // withTimeoutOrNull returns null when nothing is emitted within 300 ms, which means the
        // session was not ended.
        assertNull(withTimeoutOrNull(300) { cliente.sesionTerminada.first() })
    }

    @Test
    fun unAlmacenQueYaNoSeDescifraEmpiezaSinSesion() {
        tokens.saveToken("t1")
        // The device lost the master key (e.g. a restored backup): the old store can't be read.
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)

        // Reopened after the master-key entry is gone. The new TokenManager must start empty and
        // still accept and return a new token.
        val reabierto = TokenManager(context)

        assertNull(reabierto.getToken())
        reabierto.saveToken("t2")
        assertEquals("t2", reabierto.getToken())
    }
}
