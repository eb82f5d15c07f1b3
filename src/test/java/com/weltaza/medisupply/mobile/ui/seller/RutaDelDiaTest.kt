/*
 * RutaDelDia's pure rules: decoding Google's sample polyline, the Google Maps link through the
 * located stops, and the leg texts.
 */
package com.weltaza.medisupply.mobile.ui.seller

import com.weltaza.medisupply.mobile.data.models.ParadaDto
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RutaDelDiaTest {

    /**
     * Builds a stop whose longitude is its latitude negated, so stop 3 sits at 3.0,-3.0; a null
     * latitude also gives a null longitude, which makes the stop unlocated.
     */
    private fun parada(id: Int, latitud: Double?) =
        ParadaDto(id, id, "Cliente $id", "09:00", "10:00", "agendada", null, latitud, latitud?.unaryMinus(), null)

    @Test
    fun decodificaLaPolilineaDeEjemploDeGoogle() {
        assertEquals(
            listOf(38.5 to -120.2, 40.7 to -120.95, 43.252 to -126.453),
            RutaDelDia.decodificar("_p~iF~ps|U_ulLnnqC_mqNvxq`@"),
        )
    }

    @Test
    fun elEnlaceRecorreLasPrimerasOnceParadasUbicadasYPideAlMenosDos() {
        // Stop 0 has no coordinates and is left out, so stops 1 to 12 are located. Only the first
        // eleven go into the link: stop 1 is the origin, stop 11 the destination, stops 2 to 10
        // the waypoints joined by %7C, and stop 12 is dropped.
        val paradas = listOf(parada(0, null)) + (1..12).map { parada(it, it.toDouble()) }
        val enlace = RutaDelDia.enlaceGoogleMaps(paradas)!!
        assertEquals(
            "https://www.google.com/maps/dir/?api=1&origin=1.0,-1.0&destination=11.0,-11.0&waypoints=" +
                (2..10).joinToString("%7C") { "$it.0,-$it.0" } + "&travelmode=driving",
            enlace,
        )
        // Only one stop here is located, so there is no pair to route and the link is null.
        assertNull(RutaDelDia.enlaceGoogleMaps(listOf(parada(1, 4.6), parada(2, null))))
    }

    @Test
    fun losTramosSeEscribenEnHorasMinutosYKilometros() {
        // 65 minutes splits into 1 hour and 5 minutes, and the minutes are padded to two digits.
        assertEquals("1 h 05 min", RutaDelDia.duracion(65))
        assertEquals("45 min", RutaDelDia.duracion(45))
        // 30,500 metres is 30.5 km, written with the Spanish decimal comma.
        assertEquals("30,5 km", RutaDelDia.distancia(30_500, Locale.forLanguageTag("es")))
    }
}
