/*
 * Loads the seller's assigned clients once, when the view model is created. The form fields
 * clienteId, fecha and hora are mutable flows that the screen writes to directly. agendar reads
 * those fields, calls AgendaVisitas, and publishes either the saved visit or an error string
 * resource id. guardando shows that a request is in progress.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weltaza.medisupply.mobile.data.models.DetalleVisitaDto
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Presentation logic for scheduling a visit with one of the seller's assigned clients.
 */
class NuevaVisitaViewModel(
    private val agenda: AgendaVisitas,
    cartera: CarteraClientes,
) : ViewModel() {
    private val _clientes = MutableStateFlow<EstadoCartera>(EstadoCartera.Cargando)
    val clientes: StateFlow<EstadoCartera> = _clientes

    /**
     * Null means nothing has been chosen yet; agendar does nothing until all three fields are set.
     */
    val clienteId = MutableStateFlow<Int?>(null)
    val fecha = MutableStateFlow<LocalDate?>(null)
    val hora = MutableStateFlow<String?>(null)

    private val _guardando = MutableStateFlow(false)
    val guardando: StateFlow<Boolean> = _guardando

    private val _error = MutableStateFlow<Int?>(null)
    /**
     * Holds a string resource id, not text, so the screen resolves the message itself.
     */
    val error: StateFlow<Int?> = _error

    private val _agendada = MutableStateFlow<DetalleVisitaDto?>(null)
    val agendada: StateFlow<DetalleVisitaDto?> = _agendada

    init {
        viewModelScope.launch {
            _clientes.value = cartera.asignados()
        }
    }

    /** Schedules the visit; ignored while `guardando` is true. */
    fun agendar() {
        val id = clienteId.value ?: return
        val dia = fecha.value ?: return
        val horaInicio = hora.value ?: return
        if (_guardando.value) return

        viewModelScope.launch {
            _guardando.value = true
            // Clears the previous error so that a retry does not keep showing an old message.
            _error.value = null
            when (val resultado = agenda.agendar(id, dia, horaInicio)) {
                is ResultadoVisita.Guardada -> _agendada.value = resultado.visita
                is ResultadoVisita.Error -> _error.value = resultado.mensajeResId
            }
            // Reset after either outcome so that a later call can run again.
            _guardando.value = false
        }
    }
}
