/*
 * Loads one order's detail as soon as it is built and exposes it as a state flow that starts in
 * loading; reintentar loads it again after an error.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Detalle del pedido [id], del vendedor o del cliente. */
class DetallePedidoViewModel(
    private val vendedor: PedidosVendedor,
    private val id: Int,
) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoPedido>(EstadoPedido.Cargando)
    val estado: StateFlow<EstadoPedido> = _estado

    init {
        reintentar()
    }

    /** Carga (o vuelve a cargar) el pedido, mostrando la carga mientras tanto. */
    fun reintentar() {
        viewModelScope.launch {
            _estado.value = EstadoPedido.Cargando
            _estado.value = vendedor.detalle(id)
        }
    }
}
