/*
 * Private helpers for the app's navigation graph: they build view models, save theme and language
 * choices, and move between routes such as "login", "seller_home", "client_home" and "registro".
 * Screen helpers get their view model through viewModel() with a factory built by fabrica, then
 * pass navigation callbacks into the screen. Route strings here must match the routes the graph
 * registers.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.local.AppPreferences
import com.weltaza.medisupply.mobile.data.network.AuthApiService
import com.weltaza.medisupply.mobile.ui.login.LoginViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import com.weltaza.medisupply.mobile.ui.registro.RegistroCliente
import com.weltaza.medisupply.mobile.ui.registro.RegistroScreen
import com.weltaza.medisupply.mobile.ui.registro.RegistroViewModel
import com.weltaza.medisupply.mobile.ui.seller.SellerOrdersScreen

private fun crearLoginViewModel(
    authApiService: AuthApiService,
    tokenStore: AlmacenDeToken,
): LoginViewModel = LoginViewModel(authApiService, tokenStore)

private fun cambiarModoOscuro(preferences: AppPreferences, oscuro: Boolean) {
    preferences.darkMode = oscuro
}

/**
 * The language is saved before actualizar runs, so the callback already sees the stored value.
 */
private fun cambiarIdioma(
    preferences: AppPreferences,
    actualizar: (String) -> Unit,
    nuevo: String,
) {
    preferences.language = nuevo
    actualizar(nuevo)
}

private fun irAInicioVendedor(controller: NavHostController) {
    // Including "login" in popUpTo removes it from the back stack, so pressing back from the home
    // screen does not return to login.
    controller.navigate("seller_home") {
        popUpTo("login") { inclusive = true }
    }
}

private fun irAInicioCliente(controller: NavHostController) {
    controller.navigate("client_home") {
        popUpTo("login") { inclusive = true }
    }
}

private fun irARegistro(controller: NavHostController) {
    // The route is pushed on top without popping, which lets onBackClick in pantallaRegistro
    // return to the previous screen.
    controller.navigate("registro")
}

@Composable
private fun AnimatedContentScope.pantallaRegistro(
    registroCliente: RegistroCliente,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // viewModel() reuses an existing instance from the current store, so the factory lambda only
    // runs the first time and recomposition keeps the same RegistroViewModel.
    val viewModel: RegistroViewModel =
        viewModel(factory = fabrica { RegistroViewModel(registroCliente) })
    RegistroScreen(
        viewModel = viewModel,
        onBackClick = { controller.popBackStack() },
    )
}

private fun navegarAInicio(controller: NavHostController, inicio: String, ruta: String) {
    // popUpTo keeps inicio, and launchSingleTop avoids stacking a second copy of ruta. For
    // example, a stack of seller_home, seller_clients becomes seller_home, seller_visits after
    // navigating to seller_visits.
    controller.navigate(ruta) {
        popUpTo(inicio)
        launchSingleTop = true
    }
}

// Returns to the start destination if it is in the back stack; otherwise navigates to it.
private fun volverOIrAInicio(controller: NavHostController, inicio: String) {
    // popBackStack returns false when inicio is not in the back stack, and only then is it
    // navigated to.
    if (!controller.popBackStack(inicio, inclusive = false)) {
        controller.navigate(inicio)
    }
}

@Composable
private fun AnimatedContentScope.pantallaPedidosVendedor(
    pedidosService: PedidosVendedor,
    controller: NavHostController,
    navegarAInicio: (String, String) -> Unit,
    backStackEntry: NavBackStackEntry,
) {
    val viewModel: PedidosViewModel =
        viewModel(factory = fabrica { PedidosViewModel(pedidosService) })
    SellerOrdersScreen(
        viewModel = viewModel,
        onSettingsClick = { controller.navigate("settings") },
        onCreateOrderClick = { controller.navigate("pedido_nuevo") },
        onOrderClick = { pedidoId -> controller.navigate("pedido/$pedidoId") },
        onClientesClick = { navegarAInicio("seller_home", "seller_clients") },
        onVisitasClick = { navegarAInicio("seller_home", "seller_visits") },
    )
}

private fun NavArgumentBuilder.configurarArgumentoEntero() {
    // The default of 0 makes the argument optional, so a route without it reads as 0.
    type = NavType.IntType
    defaultValue = 0
}

private fun NavArgumentBuilder.configurarArgumentoEnteroPorDefecto() {
    type = NavType.IntType
    defaultValue = 0
}
