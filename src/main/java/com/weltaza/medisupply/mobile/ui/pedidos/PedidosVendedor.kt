/*
 * Wraps the order API so that each call returns a sealed state or result instead of throwing.
 * Coroutine cancellation is always rethrown, and any other failure becomes a string resource id
 * through mensajeDeError. When an order is created, a 409 that lists affected lines becomes
 * SinExistencias, so the cart can show which lines lack stock. The companion object holds pure
 * helpers that need no API: quantity validation, visit eligibility, cent-exact totals and
 * UTC-to-local date formatting.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import com.google.gson.Gson
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.CrearPedidoDto
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto
import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto
import com.weltaza.medisupply.mobile.data.models.ErrorPedidoDto
import com.weltaza.medisupply.mobile.data.models.LineaNuevaDto
import com.weltaza.medisupply.mobile.data.network.PedidosApiService
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/** Acceso a los pedidos que traduce errores de red a recursos de cadena. */
class PedidosVendedor(private val api: PedidosApiService) {

    /** Los pedidos del vendedor, del backend. */
    suspend fun pedidos(): EstadoPedidos = try {
        // Only the datos list of the response reaches the state.
        EstadoPedidos.Lista(api.pedidos().datos)
    } catch (e: CancellationException) {
        // This catch sits before the generic one because cancellation is also an Exception.
        // Turning it into an Error state would hide the cancellation from the coroutine.
        throw e
    } catch (e: Exception) {
        EstadoPedidos.Error(mensajeDeError(e))
    }

    /** Detalle de un pedido del vendedor. */
    suspend fun detalle(id: Int): EstadoPedido = try {
        EstadoPedido.Listo(api.detalle(id))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        EstadoPedido.Error(mensajeDeError(e))
    }

    /** Transmite el pedido armado en el carrito con su clave de idempotencia. */
    suspend fun crear(
        clienteId: Int,
        visitaId: Int?,
        clave: String,
        lineas: List<LineaCarrito>,
    ): ResultadoPedido = try {
        val cuerpo = CrearPedidoDto(
            clienteId = clienteId,
            visitaId = visitaId,
            claveIdempotencia = clave,
            lineas = lineas.map { LineaNuevaDto(it.productoId, it.cantidad) },
        )
        ResultadoPedido.Creado(api.crear(cuerpo))
    } catch (e: CancellationException) {
        throw e
    } catch (e: HttpException) {
        // El backend señala sin existencias con 409 y notifica las líneas afectadas.
        val sinExistencias = if (e.code() == 409) cuerpo(e)?.lineas else null
        if (!sinExistencias.isNullOrEmpty()) {
            ResultadoPedido.SinExistencias(sinExistencias)
        } else {
            ResultadoPedido.Error(mensajeDeError(e, alCrear = true))
        }
    } catch (e: Exception) {
        ResultadoPedido.Error(mensajeDeError(e, alCrear = true))
    }

    companion object {
        private val FECHA_Y_HORA =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        /** Cantidad válida para una línea frente al stock disponible. */
        fun cantidadValida(cantidad: Int?, disponible: Int): Boolean =
            cantidad != null && cantidad in 1..disponible

        /**
         * Una visita admite pedido solo si es de hoy y su estado
         * no es cancelada ni reprogramada.
         */
        fun admitePedido(visita: DetalleVisitaDto, hoy: LocalDate): Boolean {
            val cerrada = visita.estadoCodigo in setOf("cancelada", "reprogramada")
            // The visit's fecha must be an ISO yyyy-MM-dd string. Otherwise LocalDate.parse throws
            // here.
            return !cerrada && LocalDate.parse(visita.fecha) == hoy
        }

        /** Total del pedido sumado en centavos para evitar el redondeo binario. */
        fun total(lineas: List<LineaCarrito>): Double {
            // Each unit price is rounded to whole cents before it is multiplied. For example,
            // 19.99 × 3 becomes 1999 × 3 = 5997 cents, which returns 59.97. A null price counts as
            // zero.
            val centavos = lineas.sumOf {
                Math.round((it.precio ?: 0.0) * 100) * it.cantidad
            }
            return centavos / 100.0
        }

        /** Subtotal de la línea para mostrarlo bajo su cantidad. */
        fun subtotal(linea: LineaCarrito): Double = total(listOf(linea))

        /** Traduce el momento UTC recibido a fecha ISO en zona del dispositivo. */
        fun fechaLocal(
            iso: String,
            zona: ZoneId = ZoneId.systemDefault(),
        ): String =
            Instant.parse(iso).atZone(zona).toLocalDate().toString()

        /** Momento completo del pedido en zona del dispositivo para el detalle. */
        fun fechaYHoraLocal(
            iso: String,
            zona: ZoneId = ZoneId.systemDefault(),
        ): String =
            Instant.parse(iso).atZone(zona).format(FECHA_Y_HORA)

        /**
         * An IOException means a network failure. HTTP codes map to specific messages, and any
         * other exception maps to error_unknown.
         */
        fun mensajeDeError(e: Exception, alCrear: Boolean = false): Int = when (e) {
            is IOException -> R.string.error_network
            is HttpException -> when (e.code()) {
                403 -> R.string.pedido_cliente_ajeno
                // En el detalle un 404 es un pedido no encontrado; en el alta,
                // un cliente no encontrado.
                404 -> if (alCrear) R.string.cliente_no_encontrado else R.string.pedido_no_encontrado
                409 -> R.string.pedido_sin_existencias
                // El 400 distingue su causa por el motivo del cuerpo de error.
                400 -> when (cuerpo(e)?.motivo) {
                    "visita_invalida" -> R.string.pedido_visita_invalida
                    "sin_precio" -> R.string.pedido_sin_precio
                    else -> R.string.pedido_datos_invalidos
                }
                else -> R.string.error_server
            }
            else -> R.string.error_unknown
        }

        /** Cuerpo de error del backend, o null si falta o no se puede leer. */
        internal fun cuerpo(e: HttpException): ErrorPedidoDto? = try {
            // The error body stream can be read only once. crear reads it for 409 and
            // mensajeDeError reads it for 400, so each path reads it at most once. Any parse
            // failure yields null.
            Gson().fromJson(e.response()?.errorBody()?.string(), ErrorPedidoDto::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
