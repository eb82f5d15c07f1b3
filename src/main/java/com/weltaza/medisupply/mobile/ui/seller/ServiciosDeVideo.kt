/*
 * Builds the evidence upload service for code that runs outside the screens (the upload worker),
 * from the app's own token store and API client.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import com.weltaza.medisupply.mobile.data.local.TokenManager
import com.weltaza.medisupply.mobile.data.network.ApiClient
import com.weltaza.medisupply.mobile.data.network.EvidenciasApiService

/**
 * Servicios que necesitan los trabajos en segundo plano, que no reciben los de
 * la pantalla.
 */
object ServiciosDeVideo {
    /** Servicio de evidencias con la sesión guardada en el dispositivo. */
    fun api(context: Context): EvidenciasApiService =
        ApiClient(TokenManager(context)).evidenciasApiService
}
