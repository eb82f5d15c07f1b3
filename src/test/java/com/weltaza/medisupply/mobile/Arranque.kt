/*
 * Installs the test key store, launches MainActivity, and waits twice with a pause in between so
 * the first screen can settle. It then prints the backend URL and every text in the semantics
 * tree, and draws the window's decor view into a bitmap saved as a PNG.
 */
package com.weltaza.medisupply.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.weltaza.medisupply.mobile.stubs.AlmacenDeClavesDePrueba
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Ejemplo de arranque (tools/arrancar.sh, no es parte de la suite): lanza MainActivity bajo
 * Robolectric contra el backend de BuildConfig.BACKEND_URL, imprime los textos de la primera
 * pantalla y escribe su imagen en primera-pantalla.png del directorio del build.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun primeraPantalla() {
        // The store is installed before the launch so it is already in place when the activity
        // starts.
        AlmacenDeClavesDePrueba.instalar()
        ActivityScenario.launch(MainActivity::class.java).use { escenario ->
            compose.waitForIdle()
            // This pause leaves time for work that waitForIdle may not track, such as an answer
            // from the backend; the next waitForIdle lets the recomposition that follows finish.
            Thread.sleep(1500)
            compose.waitForIdle()
            println("Backend: ${BuildConfig.BACKEND_URL}")
            textos(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
            escenario.onActivity { actividad ->
                val vista = actividad.window.decorView
                val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
                vista.draw(Canvas(imagen))
                // The system property arranque.png overrides the default path; mkdirs creates
                // missing folders before the file is opened.
                val archivo = File(System.getProperty("arranque.png", "target/arranque/primera-pantalla.png"))
                archivo.parentFile?.mkdirs()
                archivo.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Imagen: ${archivo.absolutePath}")
            }
        }
    }

    /**
     * Collects texts depth-first: a node's own texts come before its children's, so the printed
     * order follows the tree.
     */
    private fun textos(nodo: SemanticsNode): List<String> =
        nodo.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            nodo.children.flatMap { textos(it) }
}
