/*
 * Holds a client institution's new order while it is built from its saved cart. Building the view
 * model loads the cart, hydrated against the current catalogue, and then searches the catalogue in
 * the cart's country; a failed cart load shows as the catalogue's error, whose retry loads it
 * again. Products are put in the cart with the quantity the product detail asks for, within stock.
 * Confirming sends the lines with the desired delivery date (null = the earliest) and one
 * idempotency key for this order. A date the backend can't meet is published in fechaImposible
 * with the earliest one; accepting it sends the order again for that date.
 */
package com.weltaza.medisupply.mobile.ui.productos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.CarritoDto
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.ui.pedidos.Aviso
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.pedidos.LineaCarrito
import com.weltaza.medisupply.mobile.ui.pedidos.ResultadoCarrito
import com.weltaza.medisupply.mobile.ui.pedidos.ResultadoConfirmacion
import com.weltaza.medisupply.mobile.ui.pedidos.conExistencias
import com.weltaza.medisupply.mobile.ui.pedidos.ponerDentroDeExistencias
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Orden nueva de la institución cliente, armada sobre su carrito guardado. */
class NuevaOrdenViewModel(
    private val productos: CatalogoProductos,
    private val carrito: CarritoCliente,
) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoCatalogo>(EstadoCatalogo.Cargando)
    val estado: StateFlow<EstadoCatalogo> = _estado

    private val _texto = MutableStateFlow("")
    val texto: StateFlow<String> = _texto

    private val _estadoCarrito = MutableStateFlow<CarritoDto?>(null)
    val estadoCarrito: StateFlow<CarritoDto?> = _estadoCarrito

    private val _lineas = MutableStateFlow<List<LineaCarrito>>(emptyList())
    val lineas: StateFlow<List<LineaCarrito>> = _lineas

    private val _enviando = MutableStateFlow(false)
    val enviando: StateFlow<Boolean> = _enviando

    private val _aviso = MutableStateFlow<Aviso?>(null)
    val aviso: StateFlow<Aviso?> = _aviso

    /** Día de entrega escogido; `null` = lo antes posible. La pantalla lo escribe. */
    val fechaDeseada = MutableStateFlow<LocalDate?>(null)

    private val _fechaImposible = MutableStateFlow<String?>(null)

    /** La fecha más temprana posible cuando la escogida no se puede; `null` sin ese aviso. */
    val fechaImposible: StateFlow<String?> = _fechaImposible

    private val _creado = MutableStateFlow<DetallePedidoDto?>(null)
    val creado: StateFlow<DetallePedidoDto?> = _creado

    /** Una sola clave por orden: reenviarla no la duplica. */
    private val clave = UUID.randomUUID().toString()

    // Only the newest load may write the catalogue state.
    private var busqueda: Job? = null

    init {
        cargar()
    }

    /** Carga el carrito si aún no está y busca el texto actual en el catálogo de su país. */
    fun cargar() {
        busqueda?.cancel()
        busqueda = viewModelScope.launch {
            _estado.value = EstadoCatalogo.Cargando
            val guardado = _estadoCarrito.value ?: when (val resultado = carrito.cargar()) {
                is ResultadoCarrito.Listo -> {
                    _lineas.value = resultado.lineas
                    _estadoCarrito.value = resultado.carrito
                    resultado.carrito
                }
                is ResultadoCarrito.Error -> {
                    _estado.value = EstadoCatalogo.Error(resultado.mensajeResId)
                    return@launch
                }
            }
            _estado.value = productos.buscar(_texto.value, guardado.paisCodigo)
        }
    }

    /** Busca [texto] en el catálogo. */
    fun buscar(texto: String) {
        _texto.value = texto
        cargar()
    }

    /**
     * Pone [producto] en la orden con [cantidad] unidades (reemplaza la cantidad si ya estaba).
     * Más unidades que las existencias no entran: el aviso dice cuántas hay.
     */
    fun poner(producto: DetalleProductoDto, cantidad: Int) =
        ponerDentroDeExistencias(_lineas, _aviso, producto, cantidad)

    /** Saca de la orden la línea del producto [productoId]. */
    fun quitar(productoId: Int) {
        _lineas.value = _lineas.value.filterNot { it.productoId == productoId }
    }

    /** Unidades del producto [productoId] en la orden; 0 si no está. */
    fun cantidadDe(productoId: Int): Int =
        _lineas.value.firstOrNull { it.productoId == productoId }?.cantidad ?: 0

    /** Envía la orden para el día escogido (o lo antes posible). */
    fun confirmar() {
        viewModelScope.launch {
            _enviando.value = true
            _aviso.value = null
            when (val resultado = carrito.confirmar(_lineas.value, fechaDeseada.value, clave)) {
                is ResultadoConfirmacion.Creado -> _creado.value = resultado.pedido
                is ResultadoConfirmacion.SinExistencias -> {
                    _lineas.value = _lineas.value.conExistencias(resultado.faltantes)
                    _aviso.value = Aviso(R.string.pedido_sin_existencias)
                }
                is ResultadoConfirmacion.FechaImposible -> _fechaImposible.value = resultado.fechaMasTemprana
                is ResultadoConfirmacion.Error -> _aviso.value = Aviso(resultado.mensajeResId)
                // Nothing to send: the bar and the summary only offer confirming with lines.
                ResultadoConfirmacion.Vacio -> Unit
            }
            _enviando.value = false
        }
    }

    /** Acepta la fecha más temprana que ofreció el backend y envía la orden para ese día. */
    fun aceptarFechaMasTemprana() {
        val masTemprana = _fechaImposible.value ?: return
        _fechaImposible.value = null
        fechaDeseada.value = LocalDate.parse(masTemprana)
        confirmar()
    }

    /** Cierra el aviso de fecha imposible sin enviar. */
    fun descartarFechaImposible() {
        _fechaImposible.value = null
    }
}
