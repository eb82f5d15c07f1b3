/*
 * Holds the day shown on the route screen, starting today, and the route of that day. mover and ir
 * change the day and load its route; cargar and recargar load the current day again. Each load
 * cancels the one before it, so a slow answer for a day already left never replaces the route of
 * the day on screen.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Ruta del vendedor para el día elegido. */
class RutaViewModel(private val visitas: AgendaVisitas) : ViewModel() {

    private val _fecha = MutableStateFlow(LocalDate.now())
    /** El día cuya ruta se muestra; empieza en hoy. */
    val fecha: StateFlow<LocalDate> = _fecha

    private val _estado = MutableStateFlow<EstadoRuta>(EstadoRuta.Cargando)
    val estado: StateFlow<EstadoRuta> = _estado

    private var carga: Job? = null

    /** Carga la ruta del día actual. */
    fun cargar() {
        val dia = _fecha.value
        carga?.cancel()
        carga = viewModelScope.launch {
            _estado.value = EstadoRuta.Cargando
            _estado.value = visitas.ruta(dia)
        }
    }

    /** Avanza o retrocede [dias] días (negativo hacia atrás) y carga esa ruta. */
    fun mover(dias: Long) {
        ir(_fecha.value.plusDays(dias))
    }

    /** Salta a [dia] y carga su ruta. */
    fun ir(dia: LocalDate) {
        _fecha.value = dia
        cargar()
    }

    /** Reintento tras un error: vuelve a cargar el mismo día. */
    fun recargar() {
        cargar()
    }
}
