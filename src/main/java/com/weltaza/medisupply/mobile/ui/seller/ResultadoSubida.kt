/*
 * Outcome of one upload attempt: uploaded, worth retrying, or failed for good with a reason code.
 */
package com.weltaza.medisupply.mobile.ui.seller

/**
 * Resultado de intentar subir un video.
 */
sealed class ResultadoSubida {
    /** Falla transitoria: se vuelve a intentar más tarde. */
    object Reintentar : ResultadoSubida()

    /** El servidor guardó el video. */
    object Subida : ResultadoSubida()

    /** Falla definitiva, con el código de [motivo] que la explica. */
    data class Fallo(val motivo: String) : ResultadoSubida()
}
