/*
 * Runs ComprimirVideoWorker with its real media3 compressor under Robolectric, which has no video
 * codecs: compression fails, so the job must fail with motivo no_comprimido and keep the original.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComprimirVideoWorkerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun sinCodecFallaConNoComprimidoYConservaElOriginal() {
        val carpeta = ColaDeVideos.carpeta(context)
        val original = File(carpeta, "abc-original.mp4").apply { writeBytes(ByteArray(256)) }
        val comprimido = File(carpeta, "abc.mp4")
        val datos = workDataOf(
            ColaDeVideos.VISITA to 7,
            ColaDeVideos.CLAVE to "abc",
            ColaDeVideos.ORIGINAL to original.absolutePath,
            ColaDeVideos.COMPRIMIDO to comprimido.absolutePath,
        )

        val futuro = TestListenableWorkerBuilder<ComprimirVideoWorker>(context, datos).build().startWork()
        // El Transformer trabaja en el hilo principal: se le deja avanzar hasta que termine.
        val limite = System.currentTimeMillis() + 30_000
        while (!futuro.isDone && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(Result.failure(workDataOf(ColaDeVideos.MOTIVO to "no_comprimido")), futuro.get())
        assertTrue(original.exists())
        assertFalse(comprimido.exists())
    }
}
