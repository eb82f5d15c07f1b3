/*
 * Registers every screen of the app in a Navigation Compose graph, mapping each route string to a
 * helper that renders that destination with the shared dependencies passed in. The caller builds
 * the screen-level collaborators once and hands them here, so every destination that takes the
 * same parameter reuses the same instance. Callbacks for selecting orders and clients are created
 * once per graph build and shared by several destinations. Routes with path or query placeholders
 * declare their arguments, so the back stack entry can supply them. Login is the only destination
 * that builds its ViewModel and callbacks inline.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.local.AppPreferences
import com.weltaza.medisupply.mobile.data.network.AuthApiService
import com.weltaza.medisupply.mobile.ui.client.EntregasCliente
import com.weltaza.medisupply.mobile.ui.login.LoginScreen
import com.weltaza.medisupply.mobile.ui.login.LoginViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.registro.RegistroCliente
import com.weltaza.medisupply.mobile.ui.seller.AgendaVisitas
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.RecomendacionesVisita
import com.weltaza.medisupply.mobile.ui.seller.VideosDeVisita

// File representando los métodos necesarios para la navegación entre pantallas.

@Suppress("LongMethod")
fun NavGraphBuilder.buildNavGraph(
    service: AuthApiService,
    token: AlmacenDeToken,
    preferences: AppPreferences,
    onSessionChange: (String) -> Unit,
    controller: NavHostController,
    isLoading: State<Boolean>,
    registro: RegistroCliente,
    vendedor: PedidosVendedor,
    clientes: CarteraClientes,
    productos: CatalogoProductos,
    visitas: AgendaVisitas,
    visita: VideosDeVisita,
    recomendaciones: RecomendacionesVisita,
    entregas: EntregasCliente,
    carrito: CarritoCliente,
    onLogout: () -> Unit,
) {
    composable("login") {
        // Inside a composable destination, viewModel() is scoped to this route's back stack entry.
        // The same LoginViewModel instance therefore survives recomposition and configuration
        // changes while login stays on the stack, and the factory lambda is remembered, keyed on
        // service and token.
        val loginViewModel: LoginViewModel = viewModel(
            factory = fabrica(remember(service, token) { { createLoginViewModel(service, token) } }),
        )
        // Each callback is wrapped in remember, keyed on the values it captures, so LoginScreen
        // receives the same lambda instances across recompositions until one of those keys
        // changes.
        LoginScreen(
            viewModel = loginViewModel,
            onLoginSuccess = remember(preferences, onSessionChange) {
                { authToken -> onLoginResult(preferences, onSessionChange, authToken) }
            },
            onBack = remember(controller) { { navigateBack(controller) } },
            onNavigateToRegister = remember(controller) { { onRegisterClick(controller) } },
            isLoading = isLoginLoading(isLoading),
            onRememberChanged = remember(preferences) { { on -> onRememberChanged(preferences, on) } },
            onForgotPassword = remember(controller) { { onForgotPassword(controller) } },
        )
    }

    composable("registro") { registroDestination(registro, controller) }

    // Built once per graph build rather than per destination, and shared by seller and client
    // screens, so changing its signature or target affects all of them at once.
    val onOrderSelected: (String?, String?) -> Unit =
        { pedidoClienteId, fecha -> navigateToPedido(controller, pedidoClienteId, fecha) }
    val onClientSelected: (String?) -> Unit =
        { clienteId -> navigateToCliente(controller, clienteId) }

    composable("seller_home") { sellerHomeDestination(vendedor, controller, onOrderSelected) }
    // Placeholders after the question mark are query arguments, matched by name rather than
    // position. Whether the route can be opened without them depends on how their configure
    // functions set nullability or defaults.
    composable(
        "pedido_nuevo?cliente={cliente}&visita={visita}",
        arguments = listOf(
            navArgument("cliente", ::configureClienteArg),
            navArgument("visita", ::configureVisitaArg),
        ),
    ) { pedidoNuevoDestination(vendedor, clientes, productos, controller) }
    // Route strings are the contract with every navigate call. Renaming one here without updating
    // its callers leaves those calls with no matching destination, and the navigation library
    // throws at that point.
    composable(
        "pedido_nuevo/producto/{id}",
        arguments = listOf(navArgument("id", ::configureProductoIdArg)),
    ) { productoNuevoDestination(vendedor, clientes, productos, controller) }
    composable(
        "pedido/{id}",
        arguments = listOf(navArgument("id", ::configurePedidoIdArg)),
    ) { pedidoDestination(vendedor, controller) }
    composable("seller_clients") {
        sellerClientsDestination(clientes, controller, onClientSelected, onOrderSelected)
    }
    composable("seller_visits") {
        sellerVisitsDestination(visitas, controller, onClientSelected, onOrderSelected)
    }
    // Unlike the other destinations, this one also receives the composable's animated content
    // scope and its back stack entry.
    composable("visitas_ruta") { visitasRutaDestination(visitas, controller, this, it) }
    composable("visita_nueva") { visitaNuevaDestination(visitas, clientes, controller) }
    composable(
        "visita/{id}",
        arguments = listOf(navArgument("id", ::configureVisitaIdArg)),
    ) { visitaDestination(visitas, visita, recomendaciones, controller) }
    composable(
        "cliente/{id}",
        arguments = listOf(navArgument("id", ::configureClienteIdArg)),
    ) { clienteDestination(clientes, controller) }

    // Client-side destinations reuse the seller's order collaborator vendedor rather than taking a
    // separate one.
    composable("client_home") { clientHomeDestination(vendedor, controller, onOrderSelected) }
    composable(
        "client_order/{id}",
        arguments = listOf(navArgument("id", ::configureClientOrderIdArg)),
    ) { clientOrderDestination(vendedor, controller) }
    composable("client_visits") { clientVisitsDestination(onClientSelected, controller, onOrderSelected) }
    composable("client_deliveries") {
        clientDeliveriesDestination(entregas, controller, onOrderSelected, onClientSelected)
    }
    composable(
        "client_delivery/{id}",
        arguments = listOf(navArgument("id", ::configureDeliveryIdArg)),
    ) { clientDeliveryDestination(entregas, controller) }
    // The client's new-order flow and its product detail both share the same carrito instance, so
    // items added on one screen are visible to the other.
    composable("nueva_orden") { nuevaOrdenDestination(productos, carrito, controller) }
    composable(
        "producto/{id}",
        arguments = listOf(navArgument("id", ::configureProductIdArg)),
    ) { productoDestination(productos, carrito, controller) }
    // Settings receives the same service, token and session callback as login, plus onLogout and
    // the raw loading State instead of a derived value.
    composable("settings") {
        settingsDestination(preferences, onSessionChange, service, token, onLogout, controller, isLoading)
    }
}
