/*
 * Holds the deliveries state for the screen and refreshes it on request. cargar shows Cargando
 * first, then whatever EntregasCliente returns.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de la bandeja de entregas: llama al backend y deja el resultado como
 * [EstadoEntregas] para que la pantalla lo pinte.
 */
class EntregasViewModel(
    private val entregas: EntregasCliente,
) : ViewModel() {

    /**
     * This starts as Cargando, so the screen shows loading until the first result arrives.
     */
    private val _estado = MutableStateFlow<EstadoEntregas>(EstadoEntregas.Cargando)
    val estado: StateFlow<EstadoEntregas> = _estado

    fun cargar() {
        viewModelScope.launch {
            // The state is reset on every call, so a retry after an error shows loading again.
            _estado.value = EstadoEntregas.Cargando
            _estado.value = entregas.entregas()
        }
    }
}
