/*
 * Implements VideosDeVisita as a no-op: no pending uploads ever appear, enqueueing is ignored, and
 * asking for a new recording throws.
 */
package com.weltaza.medisupply.mobile.ui.seller

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

// No puede grabar ni tiene evidencias por subir.
object SinVideos : VideosDeVisita {
    override fun pendientes(visitaId: Int): Flow<List<VideoPendiente>> = flowOf(emptyList())
    override fun nuevaGrabacion(): Grabacion = error("esta pantalla no graba")
    override fun encolar(visitaId: Int, grabacion: Grabacion) = Unit
}
