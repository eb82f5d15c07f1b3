/*
 * Models the three states of the client's delivery list: loading, an error carrying a string
 * resource id, or the loaded deliveries.
 */
package com.weltaza.medisupply.mobile.ui.client

import com.weltaza.medisupply.mobile.data.models.EntregaDto

sealed class EstadoEntregas {
    object Cargando : EstadoEntregas()
    data class Error(val mensajeResId: Int) : EstadoEntregas()
    data class Lista(val entregas: List<EntregaDto>) : EstadoEntregas()
}
