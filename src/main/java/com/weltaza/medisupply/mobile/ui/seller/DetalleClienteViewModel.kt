/*
 * Holds the detail of one client of the portfolio as a StateFlow that starts at Cargando and loads
 * when the view model is created. reintentar asks again and shows loading meanwhile.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Detalle del cliente [id] de la cartera, con sus visitas. */
class DetalleClienteViewModel(
    private val cartera: CarteraClientes,
    private val id: Int,
) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoCliente>(EstadoCliente.Cargando)
    val estado: StateFlow<EstadoCliente> = _estado

    init {
        reintentar()
    }

    /** Consulta el cliente; mientras tanto la pantalla muestra el cargando. */
    fun reintentar() {
        viewModelScope.launch {
            _estado.value = EstadoCliente.Cargando
            _estado.value = cartera.detalle(id)
        }
    }
}
