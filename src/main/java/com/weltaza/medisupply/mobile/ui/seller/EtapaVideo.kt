/*
 * The stages a queued video goes through, from compression to upload, plus failure.
 */
package com.weltaza.medisupply.mobile.ui.seller

/**
 * Etapa de un video en la cola.
 */
enum class EtapaVideo {
    /** Falló la compresión o la subida, sin más reintentos. */
    FALLIDO,

    /** Ya está en el servidor. */
    SUBIDO,

    /** Se está enviando. */
    SUBIENDO,

    /** Comprimido, espera conexión para subirse. */
    ESPERANDO_RED,

    /** Se está comprimiendo (o espera a hacerlo). */
    COMPRIMIENDO,
}
