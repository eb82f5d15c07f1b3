/*
 * Builds the client screens for deliveries, delivery tracking and new orders. Each composable gets
 * its view model through viewModel with a factory, then wires the screen's callbacks to
 * navigation. Some callbacks call the NavHostController directly with routes such as
 * client_order/{id}, while others pass a route and label to the caller's onNavigate or onBack.
 * Tracking reads its delivery id from the back stack entry's arguments.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.weltaza.medisupply.mobile.ui.client.ClientDeliveriesScreen
import com.weltaza.medisupply.mobile.ui.client.EntregasCliente
import com.weltaza.medisupply.mobile.ui.client.EntregasViewModel
import com.weltaza.medisupply.mobile.ui.client.SeguimientoEntregaScreen
import com.weltaza.medisupply.mobile.ui.client.SeguimientoViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.NuevaOrdenScreen
import com.weltaza.medisupply.mobile.ui.productos.NuevaOrdenViewModel

private fun openClientDeliveries(onNavigate: (route: String, label: String) -> Unit) {
    onNavigate("client_home", "client_deliveries")
}

private fun configureIntArgument(navArgument: NavArgumentBuilder) {
    navArgument.type = NavType.IntType
}

private fun navigateToSettings(controller: NavHostController) {
    controller.navigate("settings")
}

@Composable
fun ClientDeliveriesContent(
    cliente: EntregasCliente,
    controller: NavHostController,
    onNavigate: (route: String, label: String) -> Unit,
    onBack: (route: String) -> Unit,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // viewModel returns the instance the current owner already holds when there is one, so cliente
    // only reaches a newly created EntregasViewModel.
    val viewModel: EntregasViewModel = viewModel(factory = fabrica { EntregasViewModel(cliente) })
    // Visits and back go through the caller's callbacks with client_home as the route, while
    // settings, tracking and order detail navigate directly; the id is appended, so delivery 12
    // opens client_delivery/12.
    ClientDeliveriesScreen(
        viewModel = viewModel,
        onOpenSettings = { controller.navigate("settings") },
        onOpenTracking = { controller.navigate("client_delivery/$it") },
        onOpenOrder = { controller.navigate("client_order/$it") },
        onOpenVisits = { onNavigate("client_home", "client_visits") },
        onBack = { onBack("client_home") },
    )
}

@Composable
fun SeguimientoContent(
    cliente: EntregasCliente,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // A missing arguments bundle or id key falls back to 0, so the view model is always built with
    // some id.
    val entregaId = entry.arguments?.getInt("id") ?: 0
    val viewModel: SeguimientoViewModel =
        viewModel(factory = fabrica { SeguimientoViewModel(cliente, entregaId) })
    SeguimientoEntregaScreen(viewModel = viewModel, onBack = { controller.popBackStack() })
}

@Composable
fun NuevaOrdenContent(
    productos: CatalogoProductos,
    cliente: CarritoCliente,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val viewModel: NuevaOrdenViewModel =
        viewModel(factory = fabrica { NuevaOrdenViewModel(productos, cliente) })
    NuevaOrdenScreen(
        viewModel = viewModel,
        onOpenDetalleProducto = { productoId ->
            controller.navigate("producto/$productoId")
        },
        onSubmitted = { orderId ->
            // Tras crear la orden se limpia el back stack hasta client_home.
            controller.navigate("client_order/$orderId") {
                // This is not inclusive: client_home stays on the stack, so going back from the
                // new order's detail returns to client_home, not to this form.
                popUpTo("client_home")
            }
        },
        onBack = { controller.popBackStack() },
    )
}
