/*
 * Holds the tracking state of one delivery as a StateFlow that starts at Cargando and loads once
 * when the view model is created. Each call to cargar cancels the previous job, so only the newest
 * result from EntregasCliente.seguimiento reaches the flow.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Sigue la entrega elegida. */
class SeguimientoViewModel(
    private val entregas: EntregasCliente,
    private val id: Int,
) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoSeguimiento>(EstadoSeguimiento.Cargando)
    /** El último estado conocido. */
    val estado: StateFlow<EstadoSeguimiento> = _estado

    private var carga: Job? = null

    init {
        cargar()
    }

    /**
     * Consulta la entrega ahora. Cada carga nueva cancela la anterior y las cargas repetidas
     * respetan a un estado ya resuelto.
     */
    fun cargar() {
        carga?.cancel()
        carga = viewModelScope.launch {
            // Solo se muestra el cargando si aún no hay un seguimiento listo.
            if (_estado.value !is EstadoSeguimiento.Listo) _estado.value = EstadoSeguimiento.Cargando
            // When a Listo state already exists, a refresh keeps showing it instead of Cargando
            // until this result replaces it, whatever kind of state that result is.
            _estado.value = entregas.seguimiento(id)
        }
    }
}
