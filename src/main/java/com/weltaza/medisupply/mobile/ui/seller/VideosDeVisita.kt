/*
 * Contract of the video queue a visit screen talks to: it hands out a file and uri for a new
 * recording, queues a finished recording for a visit, and watches that visit's pending videos.
 */
package com.weltaza.medisupply.mobile.ui.seller

import kotlinx.coroutines.flow.Flow

/**
 * Videos de una visita que aún no llegan al servidor: dónde grabarlos, cómo
 * encolarlos y en qué etapa va cada uno.
 */
interface VideosDeVisita {
    /** Videos de la visita aún en la cola, con su etapa y, si fallaron, su motivo. */
    fun pendientes(visitaId: Int): Flow<List<VideoPendiente>>

    /** Prepara el archivo y la uri donde la cámara guardará el próximo video. */
    fun nuevaGrabacion(): Grabacion

    /** Entrega a la cola un video ya grabado de la visita. */
    fun encolar(visitaId: Int, grabacion: Grabacion)
}
