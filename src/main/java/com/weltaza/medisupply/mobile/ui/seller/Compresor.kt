/*
 * Compresses a video from origen into destino at the given bitrate.
 */
package com.weltaza.medisupply.mobile.ui.seller

import java.io.File

/**
 * Reencodifica un video a un bitrate dado.
 */
interface Compresor {
    suspend fun comprimir(origen: File, destino: File, bitrate: Int)
}
