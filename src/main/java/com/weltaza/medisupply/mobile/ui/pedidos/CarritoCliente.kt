/*
 * Wraps the client institution's cart calls so each returns a sealed result instead of throwing.
 * cargar reads the saved cart and hydrates every saved line against the current catalogue in the
 * cart's country: the line takes the product's current name, price and stock, and a product the
 * catalogue no longer has leaves the cart. confirmar sends the lines with the chosen delivery date
 * (null = the earliest) and one idempotency key per order; a 409 that lists lines becomes
 * SinExistencias and a 422 fecha_imposible becomes FechaImposible with the earliest date the
 * backend offers. Coroutine cancellation is always rethrown. The companion turns the calendar's
 * UTC-midnight milliseconds into days and back, and tells whether a day lies in the window.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.ConfirmarCarritoDto
import com.weltaza.medisupply.mobile.data.models.ErrorPedidoDto
import com.weltaza.medisupply.mobile.data.models.LineaNuevaDto
import com.weltaza.medisupply.mobile.data.network.CarritoApiService
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.EstadoDetalle
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/** Carrito guardado de la institución cliente y su confirmación como pedido. */
class CarritoCliente(
    private val carritoApi: CarritoApiService,
    private val productos: CatalogoProductos,
) {

    /**
     * El carrito guardado, hidratado contra el catálogo vigente de su país: cada línea con el
     * nombre, el precio y las existencias actuales del producto. Un producto que el catálogo ya no
     * tiene sale del carrito; cualquier otra falla deja el carrito sin cargar.
     */
    suspend fun cargar(): ResultadoCarrito {
        return try {
            val guardado = carritoApi.carrito()
            val lineas = guardado.lineas.mapNotNull { linea ->
                when (val detalle = productos.detalle(linea.productoId, guardado.paisCodigo)) {
                    is EstadoDetalle.Listo -> lineaDe(detalle.producto, linea.cantidad)
                    is EstadoDetalle.Error ->
                        if (detalle.mensajeResId == R.string.producto_no_encontrado) {
                            null
                        } else {
                            return ResultadoCarrito.Error(detalle.mensajeResId)
                        }
                    // detalle never answers Cargando; it is the screen's initial state.
                    EstadoDetalle.Cargando -> null
                }
            }
            ResultadoCarrito.Listo(guardado, lineas)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ResultadoCarrito.Error(
                when (e) {
                    is IOException -> R.string.error_network
                    is HttpException -> R.string.error_server
                    else -> R.string.error_unknown
                },
            )
        }
    }

    /**
     * Convierte las [lineas] en un pedido con entrega en [fecha] (`null` = la más temprana) y la
     * [clave] de idempotencia del pedido, la misma en cada reintento.
     */
    suspend fun confirmar(
        lineas: List<LineaCarrito>,
        fecha: LocalDate?,
        clave: String,
    ): ResultadoConfirmacion {
        if (lineas.isEmpty()) return ResultadoConfirmacion.Vacio
        return try {
            val cuerpo = ConfirmarCarritoDto(
                lineas = lineas.map { LineaNuevaDto(it.productoId, it.cantidad) },
                fechaEntrega = fecha?.toString(),
                claveIdempotencia = clave,
            )
            ResultadoConfirmacion.Creado(carritoApi.confirmar(cuerpo))
        } catch (e: CancellationException) {
            throw e
        } catch (e: HttpException) {
            // Only 409 and 422 carry a body read here; the others keep theirs for mensajeDeError,
            // which reads the motivo of a 400.
            val json = if (e.code() == 409 || e.code() == 422) cuerpo(e) else null
            val error = json?.let { runCatching { Gson().fromJson(it, ErrorPedidoDto::class.java) }.getOrNull() }
            val masTemprana = json?.get("fechaMasTemprana")?.takeIf { it.isJsonPrimitive }?.asString
            val faltantes = error?.lineas
            when {
                e.code() == 409 && !faltantes.isNullOrEmpty() -> ResultadoConfirmacion.SinExistencias(faltantes)
                e.code() == 422 && error?.motivo == "fecha_imposible" && masTemprana != null ->
                    ResultadoConfirmacion.FechaImposible(masTemprana)
                else -> ResultadoConfirmacion.Error(PedidosVendedor.mensajeDeError(e, alCrear = true))
            }
        } catch (e: Exception) {
            ResultadoConfirmacion.Error(PedidosVendedor.mensajeDeError(e, alCrear = true))
        }
    }

    companion object {
        /** Si el día de [utcTimeMillis] (medianoche UTC, como lo da el calendario) está entre [desde] y [hasta]. */
        fun escogible(utcTimeMillis: Long, desde: LocalDate, hasta: LocalDate): Boolean =
            dia(utcTimeMillis) in desde..hasta

        /** La medianoche UTC de [dia] en milisegundos, como la espera el calendario. */
        fun milisegundos(dia: LocalDate): Long =
            dia.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

        /** El día (en UTC) de los milisegundos que entrega el calendario. */
        fun dia(utcTimeMillis: Long): LocalDate =
            Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate()

        /** Cuerpo de error del backend como objeto JSON, o null si falta o no se puede leer. */
        private fun cuerpo(e: HttpException): JsonObject? = try {
            Gson().fromJson(e.response()?.errorBody()?.string(), JsonObject::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
