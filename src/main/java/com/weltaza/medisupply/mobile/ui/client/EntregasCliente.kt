/*
 * Wraps the deliveries API so screens receive a state instead of an exception. Each call returns
 * either the loaded data or an error holding a string resource id chosen by mensajeDeError. The
 * companion maps backend estado codes to fixed titles, returning null for codes shown as received,
 * and decides from the in-transit code plus coordinates whether to draw the map. Cancellation is
 * always rethrown, so a cancelled coroutine stops rather than landing in an error state.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.annotation.StringRes

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.SeguimientoEntregaDto
import com.weltaza.medisupply.mobile.data.network.EntregasApiService

import java.io.IOException
import java.util.concurrent.CancellationException

import retrofit2.HttpException

/**
 * Pide al backend las entregas y su seguimiento, y deja el resultado como
 * [EstadoEntregas] / [EstadoSeguimiento].
 *
 * Lo que el backend ya manda traducido se muestra tal cual llega. El companion
 * cubre el resto: títulos fijos y la traducción de errores.
 */
class EntregasCliente(
    private val api: EntregasApiService,
) {

    /** Bandeja de entregas; cualquier fallo (salvo la cancelación) se vuelve [EstadoEntregas.Error]. */
    suspend fun entregas(): EstadoEntregas =
        try {
            EstadoEntregas.Lista(api.entregas())
        } catch (e: CancellationException) {
            // This catch must come before the generic one, which would otherwise turn a cancelled
            // coroutine into an Error state.
            throw e
        } catch (e: Exception) {
            // For example, an HTTP 404 becomes Error(R.string.entrega_no_encontrada) and a dropped
            // connection becomes Error(R.string.error_network).
            EstadoEntregas.Error(mensajeDeError(e))
        }

    /** Seguimiento de la entrega [id]; cualquier fallo (salvo la cancelación) se vuelve [EstadoSeguimiento.Error]. */
    suspend fun seguimiento(id: Int): EstadoSeguimiento =
        try {
            // The id is passed straight to the API. If the backend answers 404 for an unknown id,
            // the result is Error with entrega_no_encontrada.
            EstadoSeguimiento.Listo(api.seguimiento(id))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            EstadoSeguimiento.Error(mensajeDeError(e))
        }

    /** Códigos de `estado` que la app decide cómo presentar (el resto se muestran tal cual). */
    companion object {

        /** El vehículo viene hacia la clínica: pinta el mapa y la ruta. */
        const val EN_CAMINO = "en_transito"

        /** Título del detalle según `estado.codigo`. */
        @StringRes
        fun estado(codigo: String): Int? = when (codigo) {
            "programada" -> R.string.entrega_programada
            // This uses the same constant as conMapa, so the in-transit title and the map check
            // stay tied to one code.
            EN_CAMINO -> R.string.entrega_en_camino
            else -> null
        }

        /** Título de la fase anterior cuando la ventana cerró sin entregar. */
        @StringRes
        fun anterior(codigo: String): Int? = when (codigo) {
            "no_realizada" -> R.string.entrega_anterior_no_realizada
            "rechazada" -> R.string.entrega_anterior_rechazada
            "cancelada" -> R.string.entrega_anterior_cancelada
            else -> null
        }

        /**
         * ¿Hay que pintar el mapa?
         *
         * `vehiculo.posicion` y `destino.latitud`/`longitud` pueden venir en
         * `null`: solo se pinta el mapa si la entrega va en tránsito **y** hay
         * ambas coordenadas.
         */
        fun conMapa(s: SeguimientoEntregaDto): Boolean =
            s.estadoCodigo == EN_CAMINO &&
                s.vehiculo?.posicion != null &&
                s.destino.latitud != null &&
                s.destino.longitud != null

        /**
         * El [IOException] cubre la caída de internet y el timeout; el [HttpException]
         * cubre las respuestas de error que manda el backend.
         */
        @StringRes
        fun mensajeDeError(e: Exception): Int = when (e) {
            is IOException -> R.string.error_network
            is HttpException -> when (e.code()) {
                // Only 403 and 404 get their own messages; every other HTTP status falls through
                // to error_server.
                403 -> R.string.entregas_solo_instituciones
                404 -> R.string.entrega_no_encontrada
                else -> R.string.error_server
            }
            else -> R.string.error_unknown
        }
    }
}
