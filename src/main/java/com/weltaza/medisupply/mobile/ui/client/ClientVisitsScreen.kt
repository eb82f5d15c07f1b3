/*
 * The client's Visits tab, which has only scaffold chrome: a top bar leading to settings and the
 * bottom tab bar with Visits selected.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

import com.weltaza.medisupply.mobile.ui.components.MediSupplyTopAppBar

/**
 * Pestaña **Visitas** del cliente.
 *
 * Muestra la barra superior (con acceso a ajustes) y la barra inferior de
 * pestañas, con Visitas como pestaña activa.
 */
@Composable
fun ClientVisitsScreen(
    onOrdenes: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onEntregas: () -> Unit = {},
) {
    // The content lambda is empty, so the screen only offers navigation. onEntregas defaults to a
    // no-op when the caller does not pass it.
    Scaffold(
        topBar = {
            MediSupplyTopAppBar(onNavigateToSettings)
        },
        bottomBar = {
            ClientBottomNavigationBar(
                selectedTab = PestanaCliente.Visitas,
                onOrdenes = onOrdenes,
                onEntregas = onEntregas,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { }
}
