/*
 * Pure helpers for the route of a day: decodificar turns a Google encoded polyline into
 * latitude/longitude pairs for the map, enlaceGoogleMaps builds a Google Maps directions link
 * through the located stops in their order, and duracion and distancia format a leg or the day's
 * totals for display.
 */
package com.weltaza.medisupply.mobile.ui.seller

import com.weltaza.medisupply.mobile.data.models.ParadaDto
import java.util.Locale

/** Lógica pura de la ruta del día: trayecto, enlace a Google Maps y textos de los tramos. */
object RutaDelDia {

    /**
     * Paradas que caben en el enlace: origen, destino y los nueve puntos intermedios que admite
     * Google Maps; la pantalla avisa cuando hay más.
     */
    const val MAXIMO_PARADAS = 11

    /**
     * Decodifica una polilínea en el formato de Google (precisión de 5 decimales) en pares
     * (latitud, longitud).
     */
    fun decodificar(codigo: String): List<Pair<Double, Double>> {
        val puntos = mutableListOf<Pair<Double, Double>>()
        var indice = 0
        // Cada valor llega en trozos de 5 bits (más 63 para que sea ASCII imprimible); el bit 0x20
        // dice que sigue otro trozo, y el valor es la diferencia con el punto anterior.
        fun siguiente(): Int {
            var resultado = 0
            var corrimiento = 0
            var trozo: Int
            do {
                trozo = codigo[indice++].code - 63
                resultado = resultado or ((trozo and 0x1f) shl corrimiento)
                corrimiento += 5
            } while (trozo >= 0x20)
            // El bit bajo es el signo: un valor negativo se guardó invertido.
            return if (resultado and 1 != 0) (resultado shr 1).inv() else resultado shr 1
        }
        var latitud = 0
        var longitud = 0
        while (indice < codigo.length) {
            latitud += siguiente()
            longitud += siguiente()
            puntos += latitud / 1e5 to longitud / 1e5
        }
        return puntos
    }

    /**
     * Enlace de indicaciones de Google Maps que recorre, en orden, las primeras [MAXIMO_PARADAS]
     * paradas con coordenadas: la primera es el origen y la última el destino. Null si hay menos
     * de dos paradas ubicadas.
     */
    fun enlaceGoogleMaps(paradas: List<ParadaDto>): String? {
        val puntos = paradas
            .filter { it.latitud != null && it.longitud != null }
            .take(MAXIMO_PARADAS)
            .map { "${it.latitud},${it.longitud}" }
        if (puntos.size < 2) return null
        val intermedios = puntos.subList(1, puntos.size - 1)
        return buildString {
            append("https://www.google.com/maps/dir/?api=1")
            append("&origin=").append(puntos.first())
            append("&destination=").append(puntos.last())
            // Los puntos intermedios van separados por una barra vertical, codificada para la URL.
            if (intermedios.isNotEmpty()) append("&waypoints=").append(intermedios.joinToString("%7C"))
            append("&travelmode=driving")
        }
    }

    /** Duración legible: "45 min", o "1 h 05 min" desde una hora. */
    fun duracion(minutos: Int): String {
        val horas = minutos / 60
        val resto = minutos % 60
        return if (horas > 0) String.format(Locale.ROOT, "%d h %02d min", horas, resto) else "$resto min"
    }

    /** Distancia en kilómetros con un decimal, con el separador decimal de [locale]. */
    fun distancia(metros: Int, locale: Locale): String =
        String.format(locale, "%.1f km", metros / 1000.0)
}
