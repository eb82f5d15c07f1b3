/*
 * Rules for a visit's videos: whether one more may be recorded (the visit is not cancelled or
 * rescheduled, its date has come, and uploaded plus open videos stay under the limit, the same
 * checks the server answers with visita_cerrada, visita_futura and demasiadas_evidencias), and
 * the m:ss text of a video's length.
 */
package com.weltaza.medisupply.mobile.ui.seller

import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto
import java.time.LocalDate

/**
 * Reglas de los videos de una visita.
 */
object VideosVisita {

    /** Videos que admite una visita, contando los subidos y los que siguen en la cola. */
    const val MAXIMO_VIDEOS = 3

    /**
     * Se puede grabar otro video si la visita no está cerrada (cancelada o
     * reprogramada), ya llegó su fecha y, sumando los subidos y las [abiertas]
     * (en cola y no fallidas), queda cupo.
     */
    fun admiteVideo(visita: DetalleVisitaDto, abiertas: Int, hoy: LocalDate): Boolean {
        val cerrada = visita.estadoCodigo in setOf("cancelada", "reprogramada")
        val futura = LocalDate.parse(visita.fecha).isAfter(hoy)
        val ocupados = visita.evidencias.orEmpty().size + abiertas
        return !cerrada && !futura && ocupados < MAXIMO_VIDEOS
    }

    /** Duración como minutos y segundos, "m:ss": 75 da "1:15". */
    fun duracion(segundos: Int): String =
        "${segundos / 60}:${(segundos % 60).toString().padStart(2, '0')}"
}
