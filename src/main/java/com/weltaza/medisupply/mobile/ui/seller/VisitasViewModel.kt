/*
 * Holds the seller's visit agenda as a StateFlow. The screen starts each load through cargar,
 * which shows loading and then the agenda or the error AgendaVisitas returns.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Agenda de visitas del vendedor. */
class VisitasViewModel(private val visitas: AgendaVisitas) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoAgenda>(EstadoAgenda.Cargando)
    val estado: StateFlow<EstadoAgenda> = _estado

    /** Vuelve a consultar la agenda; la pantalla lo llama al entrar y al reintentar. */
    fun cargar() {
        viewModelScope.launch {
            _estado.value = EstadoAgenda.Cargando
            _estado.value = visitas.visitas()
        }
    }
}
