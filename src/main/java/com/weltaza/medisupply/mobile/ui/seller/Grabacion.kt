/*
 * One prepared recording: its key, the local file the camera writes and the content uri handed
 * to the camera app for that file.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.net.Uri
import java.io.File

/**
 * Grabación preparada: [clave] la identifica en la cola y ante el servidor,
 * [archivo] es donde queda el video y [uri] es ese archivo visto por la cámara.
 */
data class Grabacion(
    val clave: String,
    val archivo: File,
    val uri: Uri,
)
