/*
 * Builds the composable destinations of a Navigation Compose graph, one private function per
 * screen. Each receives the shared NavHostController and its NavBackStackEntry, reads any route
 * argument, creates the screen's ViewModel through a `fabrica` factory and passes the screen
 * callbacks that navigate by route string, pop the back stack or hand portal and route names to a
 * caller-supplied lambda.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.weltaza.medisupply.mobile.ui.client.ClientOrdersScreen
import com.weltaza.medisupply.mobile.ui.client.ClientVisitsScreen
import com.weltaza.medisupply.mobile.ui.pedidos.DetallePedidoScreen
import com.weltaza.medisupply.mobile.ui.pedidos.DetallePedidoViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.DetalleClienteScreen
import com.weltaza.medisupply.mobile.ui.seller.DetalleClienteViewModel

@Composable
private fun detalleClienteDestino(
    cartera: CarteraClientes,
    controlador: NavHostController,
    ambitoAnimacion: AnimatedContentScope,
    entrada: NavBackStackEntry
) {
    // If the entry has no arguments, or no "id" in them, the id falls back to 0, so the model is
    // still built.
    val id = entrada.arguments?.getInt("id") ?: 0
    // The factory runs only when this entry's ViewModelStore has no model yet, so later
    // recompositions keep the id captured the first time.
    val modelo: DetalleClienteViewModel = viewModel(factory = fabrica { DetalleClienteViewModel(cartera, id) })
    DetalleClienteScreen(modelo, onVolver = { controlador.popBackStack() })
}

@Composable
private fun pedidosDestino(
    vendedor: PedidosVendedor,
    controlador: NavHostController,
    navegarPortal: (String, String) -> Unit,
    ambitoAnimacion: AnimatedContentScope,
    entrada: NavBackStackEntry
) {
    val modelo: PedidosViewModel = viewModel(factory = fabrica { PedidosViewModel(vendedor) })
    // The order id is put into the route text, for example 42 gives "client_order/42".
    ClientOrdersScreen(
        viewModel = modelo,
        onSettings = { controlador.navigate("settings") },
        onCrearPedido = { controlador.navigate("nueva_orden") },
        onAbrirDetalle = { idPedido -> controlador.navigate("client_order/$idPedido") },
        onVisitas = { navegarPortal("client_home", "client_visits") },
        onEntregas = { navegarPortal("client_home", "client_deliveries") }
    )
}

/**
 * Passed as a navArgument builder so that "id" is stored as an Int, which the getInt reads above
 * and below rely on.
 */
private fun tipoEntero(argument: NavArgumentBuilder) {
    argument.type = NavType.IntType
}

@Composable
private fun detallePedidoDestino(
    vendedor: PedidosVendedor,
    controlador: NavHostController,
    ambitoAnimacion: AnimatedContentScope,
    entrada: NavBackStackEntry
) {
    // Same fallback as the client detail: a missing "id" yields 0.
    val id = entrada.arguments?.getInt("id") ?: 0
    val modelo: DetallePedidoViewModel = viewModel(factory = fabrica { DetallePedidoViewModel(vendedor, id) })
    DetallePedidoScreen(modelo, onVolver = { controlador.popBackStack() }, conSidebar = true)
}

@Composable
private fun visitasClienteDestino(
    irAPortal: (String) -> Unit,
    controlador: NavHostController,
    navegarPortal: (String, String) -> Unit,
    ambitoAnimacion: AnimatedContentScope,
    entrada: NavBackStackEntry
) {
    // The bell callback passes only the portal name, unlike the tracking callback, which also
    // passes "client_visits".
    ClientVisitsScreen(
        onBandejaAbierta = { irAPortal("client_home") },
        onSettings = { controlador.navigate("settings") },
        onRastrear = { navegarPortal("client_home", "client_visits") }
    )
}
