/*
 * Checks when a visit still takes a new video and how a video's length is written.
 */
package com.weltaza.medisupply.mobile.ui.seller

import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto
import com.weltaza.medisupply.mobile.data.models.EvidenciaDto
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VideosVisitaTest {

    private val hoy = LocalDate.of(2026, 3, 10)

    private fun visita(estado: String = "pendiente", fecha: String = "2026-03-10", subidos: Int = 0) =
        DetalleVisitaDto(
            1, 2, "Clínica", estado, fecha, "09:00", "10:00", null, null, null, null, null, true, null, null,
            List(subidos) { EvidenciaDto(it, 30) },
        )

    @Test
    fun admiteVideoSoloEnVisitasAbiertasYaLlegadasConCupo() {
        assertTrue(VideosVisita.admiteVideo(visita(fecha = "2026-03-09", subidos = 1), 1, hoy))
        assertFalse(VideosVisita.admiteVideo(visita(estado = "cancelada"), 0, hoy))
        assertFalse(VideosVisita.admiteVideo(visita(fecha = "2026-03-11"), 0, hoy))
        // Los subidos y los que siguen en la cola ocupan el mismo cupo.
        assertFalse(VideosVisita.admiteVideo(visita(subidos = 2), 1, hoy))
    }

    @Test
    fun duracionEnMinutosYSegundos() {
        assertEquals("1:05", VideosVisita.duracion(65))
        assertEquals("0:09", VideosVisita.duracion(9))
    }
}
