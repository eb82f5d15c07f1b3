/*
 * A queued video as the visit screen shows it: its key, its stage and, when it failed, the
 * reason code.
 */
package com.weltaza.medisupply.mobile.ui.seller

/**
 * Video en la cola de una visita; [motivo] es el código de la falla (por
 * ejemplo "video_pesado") y solo viene cuando la etapa es fallida.
 */
data class VideoPendiente(
    val clave: String,
    val etapa: EtapaVideo,
    val motivo: String?,
)
