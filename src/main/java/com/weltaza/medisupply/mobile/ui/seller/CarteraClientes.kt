/*
 * Wraps the seller's client API calls in state objects and offers pure helpers for the client
 * list. asignados and detalle each call the service once and turn any exception other than
 * cancellation into an error state that carries a string resource id from mensajeDeError. filtrar
 * and subtitulo only work on data that is already loaded.
 */
package com.weltaza.medisupply.mobile.ui.seller

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.ClienteAsignadoDto
import com.weltaza.medisupply.mobile.data.models.DetalleClienteDto
import com.weltaza.medisupply.mobile.data.network.ClientesApiService
import retrofit2.HttpException
import java.io.IOException
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Acceso y reglas de la cartera del vendedor. Los errores llegan a la IU como recursos, sin código
 * HTTP crudo.
 */
class CarteraClientes(private val api: ClientesApiService) {

    suspend fun asignados(): EstadoCartera = try {
        EstadoCartera.Lista(api.asignados())
    } catch (e: CancellationException) {
        throw e // la cancelación de coroutine tiene que propagarse
    } catch (e: Exception) {
        EstadoCartera.Error(mensajeDeError(e))
    }

    suspend fun detalle(id: Int): EstadoCliente = try {
        EstadoCliente.Listo(api.detalle(id))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        EstadoCliente.Error(mensajeDeError(e))
    }

    companion object {
        /**
         * Matches runs of nonspacing marks, which NFD splits off accented letters, so the replace
         * turns "é" into "e".
         */
        private val TILDES = "\\p{Mn}+".toRegex()

        /** Traduce red, ajenidad (403) y ausencia (404) a mensajes accionables; jamás un HTTP crudo. */
        fun mensajeDeError(e: Exception): Int = when (e) {
            is IOException -> R.string.error_network
            is HttpException -> when (e.code()) {
                404 -> R.string.cliente_no_encontrado
                403 -> R.string.cliente_ajeno
                else -> R.string.error_server
            }
            else -> R.string.error_unknown
        }

        /** Búsqueda local insensible a mayúsculas y tildes. */
        fun filtrar(clientes: List<ClienteAsignadoDto>, texto: String): List<ClienteAsignadoDto> {
            val consulta = plano(texto.trim())
            // A blank or whitespace-only query returns the input list unchanged.
            if (consulta.isEmpty()) return clientes
            // Both sides are flattened the same way, so the query "  jose " matches "José Pérez"
            // by substring.
            return clientes.filter { plano(it.nombre).contains(consulta) }
        }

        private fun plano(texto: String): String =
            Normalizer.normalize(texto, Normalizer.Form.NFD).replace(TILDES, "").lowercase(Locale.ROOT)

        /**
         * A null city or type is dropped with its separator, so a client with only a city shows
         * just that city, and one with neither shows an empty string.
         */
        fun subtitulo(cliente: ClienteAsignadoDto): String =
            listOfNotNull(cliente.ciudad, cliente.tipo).joinToString(" · ")
    }
}
