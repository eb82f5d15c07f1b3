/*
 * Holds the assigned-client state and the search text as observable flows, and starts loading when
 * it is created.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ClientesViewModel(private val cartera: CarteraClientes) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoCartera>(EstadoCartera.Cargando)
    val estado: StateFlow<EstadoCartera> = _estado

    private val _texto = MutableStateFlow("")
    val texto: StateFlow<String> = _texto

    init {
        cargar()
    }

    fun cargar() {
        viewModelScope.launch {
            // This reset makes a repeated call show loading again, and asignados returns every
            // non-cancellation failure as a state, so its result always replaces the reset.
            _estado.value = EstadoCartera.Cargando
            _estado.value = cartera.asignados()
        }
    }

    fun buscar(texto: String) {
        _texto.value = texto
    }
}
