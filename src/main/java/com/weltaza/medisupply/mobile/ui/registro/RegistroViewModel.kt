/*
 * Holds the sign-up screen's state. The options (client types and countries) load once when the
 * view model is created; cambiar stores each edit of the form, and registrar sends it, marking
 * enviando while the call runs and then keeping either the registered email or the error.
 */
package com.weltaza.medisupply.mobile.ui.registro

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** ViewModel del registro de un cliente nuevo. */
class RegistroViewModel(
    private val registroCliente: RegistroCliente,
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoRegistro())
    /** Formulario, opciones y resultado del envío. */
    val estado: StateFlow<EstadoRegistro> = _estado

    init {
        viewModelScope.launch {
            when (val opciones = registroCliente.opciones()) {
                is ResultadoRegistro.Listo -> _estado.update {
                    it.copy(tipos = opciones.valor.tipos, paises = opciones.valor.paises)
                }
                is ResultadoRegistro.Error -> _estado.update { it.copy(errorResId = opciones.mensajeResId) }
            }
        }
    }

    /** Guarda el formulario tal como quedó tras una edición. */
    fun cambiar(formulario: FormularioRegistro) {
        _estado.update { it.copy(formulario = formulario) }
    }

    /** Envía el formulario actual al backend. */
    fun registrar() {
        val formulario = _estado.value.formulario
        _estado.update { it.copy(enviando = true, errorResId = null) }
        viewModelScope.launch {
            when (val resultado = registroCliente.registrar(formulario)) {
                is ResultadoRegistro.Listo -> _estado.update {
                    it.copy(enviando = false, registrado = resultado.valor.email)
                }
                is ResultadoRegistro.Error -> _estado.update {
                    it.copy(enviando = false, errorResId = resultado.mensajeResId)
                }
            }
        }
    }
}
