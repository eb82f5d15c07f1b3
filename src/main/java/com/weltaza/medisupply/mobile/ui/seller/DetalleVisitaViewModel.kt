/*
 * Holds one visit for its detail screen: its state, loaded when the view model is created, the
 * three result fields the form writes, and the saving flag and error shared by the form and the
 * cancel button. registrar reads the location through the lambda it is given and saves the result;
 * cancelar cancels the visit; both put the saved visit on screen. The videos of the visit come from
 * VideosDeVisita: pendientes follows its queue, nuevaGrabacion prepares a recording and grabado
 * queues it once the camera reports success. Recommendations are asked for on demand, and only
 * when a RecomendacionesVisita was given.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Detalle de la visita [id]: registro del resultado, cancelación, videos y recomendaciones.
 * Sin [recomendaciones] la sección de recomendaciones no se ofrece.
 */
class DetalleVisitaViewModel(
    private val visitas: AgendaVisitas,
    private val id: Int,
    private val videos: VideosDeVisita,
    recomendaciones: RecomendacionesVisita? = null,
) : ViewModel() {

    private val servicioDeRecomendaciones = recomendaciones

    private val _estado = MutableStateFlow<EstadoVisita>(EstadoVisita.Cargando)
    val estado: StateFlow<EstadoVisita> = _estado

    /** Campos del resultado; la pantalla escribe en ellos directamente. */
    val contacto = MutableStateFlow("")
    val hallazgos = MutableStateFlow("")
    val sugerencias = MutableStateFlow("")

    private val _guardando = MutableStateFlow(false)
    /** Verdadero mientras se registra o cancela la visita. */
    val guardando: StateFlow<Boolean> = _guardando

    private val _error = MutableStateFlow<Int?>(null)
    /** Id del mensaje de la última falla al registrar o cancelar; null si no hubo. */
    val error: StateFlow<Int?> = _error

    /** Si se pueden pedir recomendaciones para esta visita. */
    val recomienda: Boolean = recomendaciones != null

    private val _recomendaciones =
        MutableStateFlow<EstadoRecomendaciones>(EstadoRecomendaciones.SinPedir)
    val recomendaciones: StateFlow<EstadoRecomendaciones> = _recomendaciones

    /** Videos de esta visita aún en la cola (comprimiendo, subiendo o fallidos). */
    val pendientes: StateFlow<List<VideoPendiente>> =
        videos.pendientes(id).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** La grabación entregada a la cámara, a la espera de su resultado. */
    private var grabacion: Grabacion? = null

    init {
        intentar()
    }

    /** Carga (o vuelve a cargar) la visita. */
    fun intentar() {
        viewModelScope.launch {
            _estado.value = EstadoVisita.Cargando
            _estado.value = visitas.detalle(id)
        }
    }

    /**
     * Registra el resultado con la ubicación que devuelva [leer] (null = sin ubicación). Se
     * ignora mientras otra operación está en curso.
     */
    fun registrar(leer: suspend () -> Ubicacion?) {
        operar {
            visitas.registrar(id, contacto.value, hallazgos.value, sugerencias.value, leer())
        }
    }

    /** Cancela la visita; se ignora mientras otra operación está en curso. */
    fun cancelar() {
        operar { visitas.cancelar(id) }
    }

    /** Pide las recomendaciones de productos para la visita (también para reintentar). */
    fun pedirRecomendaciones() {
        val servicio = servicioDeRecomendaciones ?: return
        viewModelScope.launch {
            _recomendaciones.value = EstadoRecomendaciones.Cargando
            _recomendaciones.value = servicio.pedir(id)
        }
    }

    /** Prepara una grabación nueva y la recuerda hasta que la cámara responda en [grabado]. */
    fun nuevaGrabacion(): Grabacion = videos.nuevaGrabacion().also { grabacion = it }

    /**
     * Resultado de la cámara para la última grabación: si [ok], se pone en la cola de la visita;
     * si no, se descarta su archivo.
     */
    fun grabado(ok: Boolean) {
        val ultima = grabacion ?: return
        grabacion = null
        if (ok) videos.encolar(id, ultima) else ultima.archivo.delete()
    }

    /** Corre [accion] marcando [guardando]; una visita guardada reemplaza a la mostrada. */
    private fun operar(accion: suspend () -> ResultadoVisita) {
        if (_guardando.value) return
        _guardando.value = true
        _error.value = null
        viewModelScope.launch {
            when (val resultado = accion()) {
                is ResultadoVisita.Guardada -> _estado.value = EstadoVisita.Listo(resultado.visita)
                is ResultadoVisita.Error -> _error.value = resultado.mensajeResId
            }
            _guardando.value = false
        }
    }
}
