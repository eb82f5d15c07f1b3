/*
 * Holds a seller's new order while it is built: the portfolio to pick the client from, the
 * catalogue search in that client's country, the cart lines and the outcome of sending them. The
 * portfolio loads as soon as the view model is built, and the catalogue once a client is known (at
 * once when the order starts from a visit, which fixes its client). Products are put in the cart
 * with the quantity the product detail asks for, within the product's stock. Confirming sends the
 * cart through PedidosVendedor with one idempotency key for this order, so a retry can't create it
 * twice; a shortage marks the lines with the stock the backend reports, and a created order is
 * published in creado for the screen to open it.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.DetallePedidoDto
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.EstadoCatalogo
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.EstadoCartera
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Pedido nuevo del vendedor para un cliente de su cartera. Con [clienteId] el pedido empieza con
 * ese cliente elegido; con [visitaId] nace durante esa visita y su cliente queda fijo.
 */
class NuevoPedidoViewModel(
    private val pedidos: PedidosVendedor,
    private val cartera: CarteraClientes,
    private val catalogo: CatalogoProductos,
    clienteId: Int?,
    val visitaId: Int?,
) : ViewModel() {

    private val _clientes = MutableStateFlow<EstadoCartera>(EstadoCartera.Cargando)
    val clientes: StateFlow<EstadoCartera> = _clientes

    private val _clienteId = MutableStateFlow(clienteId)
    val clienteId: StateFlow<Int?> = _clienteId

    private val _estadoCatalogo = MutableStateFlow<EstadoCatalogo>(EstadoCatalogo.Cargando)
    val estadoCatalogo: StateFlow<EstadoCatalogo> = _estadoCatalogo

    private val _texto = MutableStateFlow("")
    val texto: StateFlow<String> = _texto

    private val _lineas = MutableStateFlow<List<LineaCarrito>>(emptyList())
    val lineas: StateFlow<List<LineaCarrito>> = _lineas

    private val _enviando = MutableStateFlow(false)
    val enviando: StateFlow<Boolean> = _enviando

    private val _aviso = MutableStateFlow<Aviso?>(null)
    val aviso: StateFlow<Aviso?> = _aviso

    private val _creado = MutableStateFlow<DetallePedidoDto?>(null)
    val creado: StateFlow<DetallePedidoDto?> = _creado

    /** Una sola clave por pedido: reenviarlo tras una falla no lo duplica. */
    private val clave = UUID.randomUUID().toString()

    // Only the newest search may write the catalogue state.
    private var busqueda: Job? = null

    /** País del cliente elegido, en el que se busca el catálogo; `null` sin cliente. */
    val pais: String?
        get() = (_clientes.value as? EstadoCartera.Lista)?.clientes
            ?.firstOrNull { it.id == _clienteId.value }?.paisCodigo

    init {
        viewModelScope.launch {
            _clientes.value = cartera.asignados()
            // The country comes from the portfolio, so a client given from the start (a visit's)
            // is searched only once the portfolio is in.
            if (_clienteId.value != null) buscar(_texto.value)
        }
    }

    /** Elige el cliente del pedido y busca el catálogo en su país. */
    fun elegirCliente(id: Int) {
        _clienteId.value = id
        buscar(_texto.value)
    }

    /** Busca [texto] en el catálogo del país del cliente. */
    fun buscar(texto: String) {
        _texto.value = texto
        busqueda?.cancel()
        busqueda = viewModelScope.launch {
            _estadoCatalogo.value = EstadoCatalogo.Cargando
            _estadoCatalogo.value = catalogo.buscar(texto, pais)
        }
    }

    /** Vuelve a intentar la búsqueda actual del catálogo. */
    fun reintentar() {
        buscar(_texto.value)
    }

    /**
     * Pone [producto] en el pedido con [cantidad] unidades (reemplaza la cantidad si ya estaba).
     * Más unidades que las existencias no entran: el aviso dice cuántas hay.
     */
    fun agregar(producto: DetalleProductoDto, cantidad: Int) =
        ponerDentroDeExistencias(_lineas, _aviso, producto, cantidad)

    /** Saca del pedido la línea del producto [productoId]. */
    fun quitar(productoId: Int) {
        _lineas.value = _lineas.value.filterNot { it.productoId == productoId }
    }

    /** Unidades del producto [productoId] en el pedido; 0 si no está. */
    fun cantidadDe(productoId: Int): Int =
        _lineas.value.firstOrNull { it.productoId == productoId }?.cantidad ?: 0

    /** Envía el pedido del cliente elegido. */
    fun confirmar() {
        val cliente = _clienteId.value ?: return
        viewModelScope.launch {
            _enviando.value = true
            _aviso.value = null
            when (val resultado = pedidos.crear(cliente, visitaId, clave, _lineas.value)) {
                is ResultadoPedido.Creado -> _creado.value = resultado.pedido
                is ResultadoPedido.SinExistencias -> {
                    _lineas.value = _lineas.value.conExistencias(resultado.faltantes)
                    _aviso.value = Aviso(R.string.pedido_sin_existencias)
                }
                is ResultadoPedido.Error -> _aviso.value = Aviso(resultado.mensajeResId)
            }
            _enviando.value = false
        }
    }
}
