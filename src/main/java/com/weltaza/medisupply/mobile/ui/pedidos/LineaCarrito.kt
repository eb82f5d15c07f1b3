/*
 * One line of an order being built: the product, how many units are asked for, its price and
 * currency, and the stock known for it. The helpers below build a line from a product detail, put
 * a line into a list in place of the product's former line, put a product in within its stock
 * (the seller's order and the client's order both do), and take the stock that the backend
 * reported for lines it could not fill.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.data.models.FaltanteDto
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Línea del carrito.
 *
 * @property precio Precio unitario; `null` si el producto no tiene precio.
 * @property disponible Existencias conocidas del producto; si quedan por debajo de [cantidad], la
 * barra del pedido lo indica.
 */
data class LineaCarrito(
    val productoId: Int,
    val nombre: String,
    val cantidad: Int,
    val precio: Double?,
    val monedaCodigo: String?,
    val disponible: Int,
)

/** La línea de [producto] con [cantidad], con su precio y existencias vigentes. */
internal fun lineaDe(producto: DetalleProductoDto, cantidad: Int) = LineaCarrito(
    productoId = producto.id,
    nombre = producto.nombre,
    cantidad = cantidad,
    precio = producto.precio,
    monedaCodigo = producto.monedaCodigo,
    disponible = producto.inventario.disponible,
)

/** Las líneas con [linea] en lugar de la de su producto, o al final si el producto no estaba. */
internal fun List<LineaCarrito>.con(linea: LineaCarrito): List<LineaCarrito> =
    if (any { it.productoId == linea.productoId }) {
        map { if (it.productoId == linea.productoId) linea else it }
    } else {
        this + linea
    }

/**
 * Pone [producto] en [lineas] con [cantidad] unidades (reemplaza la cantidad si ya estaba) y
 * borra el [aviso]. Más unidades que las existencias no entran: el aviso dice cuántas hay.
 */
internal fun ponerDentroDeExistencias(
    lineas: MutableStateFlow<List<LineaCarrito>>,
    aviso: MutableStateFlow<Aviso?>,
    producto: DetalleProductoDto,
    cantidad: Int,
) {
    val disponible = producto.inventario.disponible
    if (!PedidosVendedor.cantidadValida(cantidad, disponible)) {
        aviso.value = Aviso(R.string.pedido_solo_hay, listOf(disponible))
        return
    }
    lineas.value = lineas.value.con(lineaDe(producto, cantidad))
    aviso.value = null
}

/** Las líneas con las existencias que el backend informó para cada producto faltante. */
internal fun List<LineaCarrito>.conExistencias(faltantes: List<FaltanteDto>): List<LineaCarrito> =
    map { linea ->
        faltantes.firstOrNull { it.productoId == linea.productoId }
            ?.let { linea.copy(disponible = it.disponible) }
            ?: linea
    }
