/*
 * Exposes the order-list state as a StateFlow. It starts in Cargando and stays there until
 * cargar() runs the PedidosVendedor request.
 */
package com.weltaza.medisupply.mobile.ui.pedidos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Mantiene el estado de la lista de pedidos del vendedor. */
class PedidosViewModel(
    private val pedidos: PedidosVendedor,
) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoPedidos>(EstadoPedidos.Cargando)
    val estado: StateFlow<EstadoPedidos> = _estado

    /** Carga o vuelve a cargar la lista. */
    fun cargar() {
        viewModelScope.launch {
            // Resetting to Cargando first makes a reload show progress again before the new result
            // replaces it.
            _estado.value = EstadoPedidos.Cargando
            _estado.value = pedidos.pedidos()
        }
    }
}
