/*
 * Wraps the product service calls so they return screen states instead of throwing: `buscar`
 * yields a list or an error state, and `detalle` yields a loaded or an error state. Failures other
 * than cancellation go through `mensajeDeError`, which maps them to string resources. The
 * companion also holds stateless helpers for stock, price and date display.
 */
package com.weltaza.medisupply.mobile.ui.productos

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.data.network.ProductosApiService
import java.io.IOException
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * Repositorio del catálogo: encapsula la consulta al servicio de productos y mapea las fallas a recursos
 * de mensaje localizables.
 */
class CatalogoProductos(private val api: ProductosApiService) {
    /**
     * Busca productos en el país [pais]. Un [texto] vacío (tras recortar espacios) no se envía;
     * `null` en [pais] omite el parámetro.
     */
    suspend fun buscar(
        texto: String,
        pais: String? = null,
    ): EstadoCatalogo =
        try {
            // A blank or whitespace-only query is passed as null, so no text filter applies; "  "
            // trims to "" and is dropped, while " gasa " is sent as "gasa".
            val pagina =
                api.buscar(
                    q = texto.trim().ifEmpty { null },
                    pais = pais,
                )
            EstadoCatalogo.Lista(pagina.datos)
        } catch (error: CancellationException) {
            // Cancellation is rethrown before the general catch so the coroutine still stops when
            // its scope is cancelled, instead of turning into an error state.
            throw error
        } catch (error: Exception) {
            EstadoCatalogo.Error(mensajeDeError(error))
        }

    /**
     * Carga el detalle de un producto. [pais] es opcional; `null` lo omite.
     */
    suspend fun detalle(
        id: Int,
        pais: String? = null,
    ): EstadoDetalle =
        try {
            EstadoDetalle.Listo(api.detalle(id, pais))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            EstadoDetalle.Error(mensajeDeError(error))
        }

    companion object {
        /** Traduce una excepción de red/servidor al mensaje de error más accionable. */
        fun mensajeDeError(e: Exception): Int =
            when (e) {
                is IOException -> R.string.error_network
                is HttpException ->
                    when (e.code()) {
                        // Only 404 is told apart: it maps to `producto_no_encontrado`, while 500
                        // or 403 map to `error_server`, and this applies to searches as well as
                        // details.
                        404 -> R.string.producto_no_encontrado
                        else -> R.string.error_server
                    }
                else -> R.string.error_unknown
            }

        /**
         * Un producto está agotado si no le queda existencia disponible en el inventario
         * (`disponible <= 0`).
         */
        fun agotado(producto: DetalleProductoDto): Boolean = producto.inventario.disponible <= 0

        /** Formatea un precio con el código ISO de moneda, p.ej. "12,500.00 BRL" (respeta el locale y la escala propia de la moneda). */
        @Suppress("MagicNumber")
        fun precio(
            valor: Double?,
            moneda: String?,
            locale: Locale = Locale.getDefault(),
        ): String? {
            // If either value is missing there is nothing to show, so the caller gets null rather
            // than a partial string.
            if (valor == null || moneda == null) return null
            // An unknown currency code makes `getInstance` throw, so the scale falls back to 2
            // digits; otherwise JPY gives 0 and BRL gives 2.
            val fraccion = runCatching { Currency.getInstance(moneda).defaultFractionDigits }.getOrDefault(2)
            val formato =
                NumberFormat.getNumberInstance(locale).apply {
                    // Setting both min and max forces exactly that scale, so 12500.0 in BRL under
                    // an English locale prints as "12,500.00 BRL".
                    minimumFractionDigits = fraccion
                    maximumFractionDigits = fraccion
                }
            return "${formato.format(valor)} $moneda"
        }

        /**
         * Recorta una fecha ISO-8601 al día `YYYY-MM-DD`. Devuelve `null` si no hay valor.
         */
        fun fecha(iso: String?): String? = iso?.take(10)
    }
}
