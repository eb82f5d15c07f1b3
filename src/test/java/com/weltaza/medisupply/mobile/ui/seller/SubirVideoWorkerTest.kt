/*
 * Runs SubirVideoWorker against a MockWebServer standing at the app's backend address, so the
 * app's own ApiClient reaches it, and checks how each answer becomes a WorkManager result and what
 * happens to the local file.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.weltaza.medisupply.mobile.ServidorDePrueba
import com.weltaza.medisupply.mobile.stubs.AlmacenDeClavesDePrueba
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubirVideoWorkerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * QueueDispatcher serves the enqueued responses in order, one for each request.
     */
    private lateinit var servidor: MockWebServer
    private lateinit var video: File

    @Before
    fun preparar() {
        // This puts the in-memory AndroidKeyStore in place before the worker runs; installing is a
        // no-op when it is already registered, so each test can call it.
        AlmacenDeClavesDePrueba.instalar()
        servidor = ServidorDePrueba.iniciar(QueueDispatcher())
        // 64 zero bytes stand in for the compressed video in the queue's folder.
        video = File(ColaDeVideos.carpeta(context), "abc.mp4").apply { writeBytes(ByteArray(64)) }
    }

    @After
    fun cerrar() = servidor.shutdown()

    /**
     * The input has no ORIGINAL entry, only the compressed path. doWork runs directly inside
     * runBlocking, so the result comes back without going through WorkManager's scheduling.
     */
    private fun subir(): Result {
        val datos = workDataOf(
            ColaDeVideos.VISITA to 7,
            ColaDeVideos.CLAVE to "abc",
            ColaDeVideos.COMPRIMIDO to video.absolutePath,
        )
        val worker = TestListenableWorkerBuilder<SubirVideoWorker>(context, datos).build()
        return runBlocking { worker.doWork() }
    }

    @Test
    fun subeElVideoDeLaVisitaYLoBorra() {
        // A 201 with the created video's JSON counts as a successful upload.
        servidor.enqueue(MockResponse().setResponseCode(201).setBody("""{"id":1,"duracionSegundos":12}"""))

        assertEquals(Result.success(), subir())
        assertFalse(video.exists())
        // takeRequest returns the request the server recorded, so its path and multipart body can
        // be checked.
        val peticion = servidor.takeRequest()
        assertEquals("/visitas/7/videos", peticion.path)
        // The multipart part takes its filename from the local file's name.
        assertTrue(peticion.body.readUtf8().contains("filename=\"abc.mp4\""))
    }

    @Test
    fun reintentaSiElServidorFallaOFaltaLaRedYConservaElVideo() {
        // A 5xx answer asks WorkManager to retry.
        servidor.enqueue(MockResponse().setResponseCode(503))
        assertEquals(Result.retry(), subir())

        // With the server stopped the connection is refused, and that network failure also maps to
        // a retry.
        servidor.shutdown() // conexión rechazada: IOException
        assertEquals(Result.retry(), subir())
        // After both retries the file is still there for the next attempt.
        assertTrue(video.exists())
    }

    @Test
    fun fallaConElMotivoDelServidorYBorraElVideo() {
        // A 422 carrying motivo fails the job, puts that motivo in the output data and deletes the
        // file.
        servidor.enqueue(MockResponse().setResponseCode(422).setBody("""{"motivo":"visita_cerrada"}"""))

        assertEquals(Result.failure(workDataOf(ColaDeVideos.MOTIVO to "visita_cerrada")), subir())
        assertFalse(video.exists())
    }
}
