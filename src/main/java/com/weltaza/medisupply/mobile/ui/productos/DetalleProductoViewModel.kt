/*
 * Loads one product's detail, optionally for a country, and exposes it as a read-only state flow
 * that starts in loading and is filled when construction triggers the first load.
 */
package com.weltaza.medisupply.mobile.ui.productos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DetalleProductoViewModel(
    private val catalogo: CatalogoProductos,
    private val id: Int,
    private val pais: String? = null,
) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoDetalle>(EstadoDetalle.Cargando)
    val estado: StateFlow<EstadoDetalle> = _estado

    init {
        cargar()
    }

    fun cargar() {
        viewModelScope.launch {
            // Resets to loading first so a repeated call, such as a retry after an error, shows
            // loading until the catalog answers.
            _estado.value = EstadoDetalle.Cargando
            _estado.value = catalogo.detalle(id, pais)
        }
    }
}
