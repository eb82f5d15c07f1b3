/*
 * Builds the app's Compose navigation: one NavController starts at "login" and fills its route
 * table through buildNavGraph, which receives every service, the
 * preferences, the controller and the NavGraphBuilder. A collected session-end flow sends the user
 * back to login and clears the back stack.
 */
package com.weltaza.medisupply.mobile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.local.AppPreferences
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.data.network.AuthApiService
import com.weltaza.medisupply.mobile.ui.client.ClientDeliveriesScreen
import com.weltaza.medisupply.mobile.ui.client.ClientOrdersScreen
import com.weltaza.medisupply.mobile.ui.client.ClientVisitsScreen
import com.weltaza.medisupply.mobile.ui.client.EntregasCliente
import com.weltaza.medisupply.mobile.ui.client.EntregasViewModel
import com.weltaza.medisupply.mobile.ui.client.SeguimientoEntregaScreen
import com.weltaza.medisupply.mobile.ui.client.SeguimientoViewModel
import com.weltaza.medisupply.mobile.ui.login.LoginScreen
import com.weltaza.medisupply.mobile.ui.login.LoginViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.pedidos.DetallePedidoScreen
import com.weltaza.medisupply.mobile.ui.pedidos.DetallePedidoViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.NuevoPedidoScreen
import com.weltaza.medisupply.mobile.ui.pedidos.NuevoPedidoViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosViewModel
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoScreen
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoViewModel
import com.weltaza.medisupply.mobile.ui.productos.NuevaOrdenScreen
import com.weltaza.medisupply.mobile.ui.productos.NuevaOrdenViewModel
import com.weltaza.medisupply.mobile.ui.registro.RegistroCliente
import com.weltaza.medisupply.mobile.ui.registro.RegistroScreen
import com.weltaza.medisupply.mobile.ui.registro.RegistroViewModel
import com.weltaza.medisupply.mobile.ui.seller.AgendaVisitas
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.ClientesScreen
import com.weltaza.medisupply.mobile.ui.seller.ClientesViewModel
import com.weltaza.medisupply.mobile.ui.seller.DetalleClienteScreen
import com.weltaza.medisupply.mobile.ui.seller.DetalleClienteViewModel
import com.weltaza.medisupply.mobile.ui.seller.DetalleVisitaScreen
import com.weltaza.medisupply.mobile.ui.seller.DetalleVisitaViewModel
import com.weltaza.medisupply.mobile.ui.seller.NuevaVisitaScreen
import com.weltaza.medisupply.mobile.ui.seller.NuevaVisitaViewModel
import com.weltaza.medisupply.mobile.ui.seller.RecomendacionesVisita
import com.weltaza.medisupply.mobile.ui.seller.RutaScreen
import com.weltaza.medisupply.mobile.ui.seller.RutaViewModel
import com.weltaza.medisupply.mobile.ui.seller.SellerOrdersScreen
import com.weltaza.medisupply.mobile.ui.seller.SinVideos
import com.weltaza.medisupply.mobile.ui.seller.VideosDeVisita
import com.weltaza.medisupply.mobile.ui.seller.VisitasScreen
import com.weltaza.medisupply.mobile.ui.seller.VisitasViewModel
import com.weltaza.medisupply.mobile.ui.settings.SettingsScreen
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch


// Declara el mapa de rutas de la app con la navegación entre pantallas.
@Composable
fun MediSupplyNavHost(
    auth: AuthApiService,
    tokenManager: AlmacenDeToken,
    registro: RegistroCliente,
    catalogo: CatalogoProductos,
    cartera: CarteraClientes,
    agenda: AgendaVisitas,
    pedidos: PedidosVendedor,
    carrito: CarritoCliente,
    entregas: EntregasCliente,
    appPreferences: AppPreferences,
    onIdioma: (String) -> Unit,
    sesionTerminada: Flow<Unit> = emptyFlow(),
    videos: VideosDeVisita = SinVideos,
    recomendaciones: RecomendacionesVisita? = null,
) {
    // Passed on as State, not a plain value, so screens reading it recompose when the dark-mode
    // preference changes.
    val isDarkMode = appPreferences.isDarkMode().collectAsState()
    val navController = rememberNavController()
    // Keyed on navController so the same lambda is reused across recompositions. popUpTo(0) with
    // inclusive clears the whole back stack, so Back cannot return to an earlier screen.
    val alLogin: () -> Unit = remember(navController) {
        { navController.navigate("login") { popUpTo(0) { inclusive = true } } }
    }

    // Al terminar la sesión se devuelve al usuario al inicio de sesión.
    LaunchedEffect(sesionTerminada) {
        // With the default emptyFlow the collection ends at once and never redirects. A different
        // flow instance restarts the effect.
        sesionTerminada.collect {
            // Skips navigation while already on login, so repeated emissions do not stack several
            // login entries.
            if (navController.currentDestination?.route != "login") alLogin()
        }
    }

    NavHost(navController = navController, startDestination = "login") {
        buildNavGraph(
            auth, tokenManager, appPreferences, onIdioma, navController, isDarkMode, registro, pedidos,
            cartera, catalogo, agenda, videos, recomendaciones, entregas, carrito, alLogin,
        )
    }
}

private const val NUEVA_ORDEN = "nueva_orden"
/**
 * Optional query arguments: cliente and visita may be omitted from the route.
 */
private const val PEDIDO_NUEVO = "pedido_nuevo?cliente={cliente}&visita={visita}"


/*
 * Registers every screen of the app in a Navigation Compose graph, mapping each route string to a
 * helper that renders that destination with the shared dependencies passed in. The caller builds
 * the screen-level collaborators once and hands them here, so every destination that takes the
 * same parameter reuses the same instance. Callbacks for selecting orders and clients are created
 * once per graph build and shared by several destinations. Routes with path or query placeholders
 * declare their arguments, so the back stack entry can supply them. Login is the only destination
 * that builds its ViewModel and callbacks inline.
 */

// File representando los métodos necesarios para la navegación entre pantallas.

@Suppress("LongMethod")
fun NavGraphBuilder.buildNavGraph(
    service: AuthApiService,
    token: AlmacenDeToken,
    preferences: AppPreferences,
    onIdioma: (String) -> Unit,
    controller: NavHostController,
    isDarkMode: State<Boolean>,
    registro: RegistroCliente,
    vendedor: PedidosVendedor,
    clientes: CarteraClientes,
    productos: CatalogoProductos,
    visitas: AgendaVisitas,
    videos: VideosDeVisita,
    recomendaciones: RecomendacionesVisita?,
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
            factory = fabrica(remember(service, token) { { crearLoginViewModel(service, token) } }),
        )
        // Each callback is wrapped in remember, keyed on the values it captures, so LoginScreen
        // receives the same lambda instances across recompositions until one of those keys
        // changes.
        LoginScreen(
            viewModel = loginViewModel,
            onSelectLanguage = remember(preferences, onIdioma) {
                { idioma -> cambiarIdioma(preferences, onIdioma, idioma) }
            },
            onLoginSellerSuccess = remember(controller) { { irAInicioVendedor(controller) } },
            onLoginClientSuccess = remember(controller) { { irAInicioCliente(controller) } },
            isDarkMode = isDarkMode.value,
            onToggleDarkMode = remember(preferences) { { on -> cambiarModoOscuro(preferences, on) } },
            onRegister = remember(controller) { { irARegistro(controller) } },
        )
    }

    composable("registro") { pantallaRegistro(registro, controller, it) }

    // Built once per graph build rather than per destination, and shared by seller and client
    // screens, so changing its signature or target affects all of them at once.
    val irAPestana: (String, String) -> Unit =
        { inicio, ruta -> navegarAPestana(controller, inicio, ruta) }
    val volverAlInicio: (String) -> Unit =
        { inicio -> volverOIrAInicio(controller, inicio) }

    composable("seller_home") { pantallaPedidosVendedor(vendedor, controller, irAPestana, it) }
    // Placeholders after the question mark are query arguments, matched by name rather than
    // position. Whether the route can be opened without them depends on how their configure
    // functions set nullability or defaults.
    composable(
        "pedido_nuevo?cliente={cliente}&visita={visita}",
        arguments = listOf(
            navArgument("cliente", NavArgumentBuilder::configurarArgumentoEntero),
            navArgument("visita", NavArgumentBuilder::configurarArgumentoEnteroPorDefecto),
        ),
    ) { nuevoPedidoDestino(vendedor, clientes, productos, controller, it) }
    // Route strings are the contract with every navigate call. Renaming one here without updating
    // its callers leaves those calls with no matching destination, and the navigation library
    // throws at that point.
    composable(
        "pedido_nuevo/producto/{id}",
        arguments = listOf(navArgument("id", TipoNavegacionEntero)),
    ) { detalleProductoDestino(vendedor, clientes, productos, controller, it) }
    composable(
        "pedido/{id}",
        arguments = listOf(navArgument("id", TipoNavegacionEnteroDetalle)),
    ) { detallePedidoDestino(vendedor, controller, it) }
    composable("seller_clients") {
        destinoClientes(clientes, controller, volverAlInicio, irAPestana)
    }
    composable("seller_visits") {
        destinoVisitas(visitas, controller, volverAlInicio, irAPestana)
    }
    composable("visitas_ruta") { rutaDestino(visitas, controller, it) }
    composable("visita_nueva") { nuevaVisitaDestino(visitas, clientes, controller, it) }
    composable(
        "visita/{id}",
        arguments = listOf(navArgument("id", NavArgumentBuilder::argumentoEntero)),
    ) { detalleVisitaDestino(visitas, videos, recomendaciones, controller, it) }
    composable(
        "cliente/{id}",
        arguments = listOf(navArgument("id", ::tipoEntero)),
    ) { detalleClienteDestino(clientes, controller, this, it) }

    // Client-side destinations reuse the seller's order collaborator vendedor rather than taking a
    // separate one.
    composable("client_home") { pedidosDestino(vendedor, controller, irAPestana, this, it) }
    composable(
        "client_order/{id}",
        arguments = listOf(navArgument("id", ::tipoEntero)),
    ) { detallePedidoClienteDestino(vendedor, controller, this, it) }
    composable("client_visits") { visitasClienteDestino(volverAlInicio, controller, irAPestana, this, it) }
    composable("client_deliveries") {
        ClientDeliveriesContent(entregas, controller, irAPestana, volverAlInicio, this, it)
    }
    composable(
        "client_delivery/{id}",
        arguments = listOf(navArgument("id", ::configureIntArgument)),
    ) { SeguimientoContent(entregas, controller, this, it) }
    // The client's new-order flow and its product detail both share the same carrito instance, so
    // items added on one screen are visible to the other.
    composable("nueva_orden") { NuevaOrdenContent(productos, carrito, controller, this, it) }
    composable(
        "producto/{id}",
        arguments = listOf(navArgument("id", ::configureIntArgument)),
    ) { productoDestination(productos, carrito, controller, it) }
    // Settings receives the same service, token and language callback as login, plus onLogout and
    // the dark-mode State itself instead of a derived value.
    composable("settings") {
        settingsDestination(preferences, onIdioma, service, token, onLogout, controller, isDarkMode)
    }
}

/*
 * Private helpers for the app's navigation graph: they build view models, save theme and language
 * choices, and move between routes such as "login", "seller_home", "client_home" and "registro".
 * Screen helpers get their view model through viewModel() with a factory built by fabrica, then
 * pass navigation callbacks into the screen. Route strings here must match the routes the graph
 * registers.
 */

private fun crearLoginViewModel(
    authApiService: AuthApiService,
    tokenStore: AlmacenDeToken,
): LoginViewModel = LoginViewModel(authApiService, tokenStore)

private fun cambiarModoOscuro(preferences: AppPreferences, oscuro: Boolean) {
    preferences.setDarkMode(oscuro)
}

/**
 * The language is saved before actualizar runs, so the callback already sees the stored value.
 */
private fun cambiarIdioma(
    preferences: AppPreferences,
    actualizar: (String) -> Unit,
    nuevo: String,
) {
    preferences.setLanguage(nuevo)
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
    // The route is pushed on top without popping, which lets onVolver in pantallaRegistro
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
        onVolver = { controller.popBackStack() },
    )
}

private fun navegarAPestana(controller: NavHostController, inicio: String, ruta: String) {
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
    irAPestana: (String, String) -> Unit,
    backStackEntry: NavBackStackEntry,
) {
    val viewModel: PedidosViewModel =
        viewModel(factory = fabrica { PedidosViewModel(pedidosService) })
    SellerOrdersScreen(
        viewModel = viewModel,
        onSettingsClick = { controller.navigate("settings") },
        onCreateOrderClick = { controller.navigate("pedido_nuevo") },
        onOrderClick = { pedidoId -> controller.navigate("pedido/$pedidoId") },
        onClientesClick = { irAPestana("seller_home", "seller_clients") },
        onVisitasClick = { irAPestana("seller_home", "seller_visits") },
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

/*
 * Builds the navigation destinations for the seller's order flow: creating a new order, opening a
 * product's detail from inside it, and viewing a submitted order. The new-order destination gets a
 * NuevoPedidoViewModel scoped to its own back stack entry. The product-detail destination looks
 * that entry up by its route pattern and requests the same view model, so adding a product changes
 * the open order before popping back. Each destination builds its view model from a factory over
 * captured dependencies and hands the screen remembered callbacks that navigate or pop.
 */

/**
 * Callbacks are remembered keyed on the controller, so the screen gets the same lambda instances
 * across recompositions while the controller is unchanged.
 */
@Composable
private fun AnimatedContentScope.nuevoPedidoDestino(
    vendedor: PedidosVendedor,
    clientes: CarteraClientes,
    productos: CatalogoProductos,
    controller: NavHostController,
    entrada: NavBackStackEntry,
) {
    // El ViewModel del pedido se ancla a ESTA ruta: se reutiliza al abrir el detalle (mismo pedido).
    val fabrica = fabricaDelPedido(entrada, vendedor, clientes, productos)
    val modelo: NuevoPedidoViewModel = viewModel(factory = fabrica)
    val alAbrirProducto = remember(controller) { { id: Int -> navegarAProducto(controller, id) } }
    val alAbrirPedido = remember(controller) { { id: Int -> navegarAPedido(controller, id) } }
    val volverDesdeNuevo = remember(controller) { { volverDesdeNuevoPedido(controller) } }
    NuevoPedidoScreen(
        viewModel = modelo,
        onProducto = alAbrirProducto,
        onCreado = alAbrirPedido,
        onVolver = volverDesdeNuevo,
    )
}

// navegarAProducto lleva al Detalle del producto (push sobre el pedido).
private fun navegarAProducto(controller: NavHostController, id: Int) {
    // The id is placed in the route path, and detalleProductoDestino reads it back with
    // getInt("id").
    controller.navigate("pedido_nuevo/producto/$id")
}

// navegarAPedido lleva al detalle del pedido enviado y saca de la pila lo que haya sobre el Inicio del Vendedor.
private fun navegarAPedido(controller: NavHostController, id: Int) {
    // popUpTo is not inclusive, so seller_home stays while the new order and anything above it are
    // removed; going back from the order detail lands on seller_home.
    controller.navigate("pedido/$id") { popUpTo("seller_home") }
}

// volverDesdeNuevoPedido vuelve a la pantalla anterior.
private fun volverDesdeNuevoPedido(controller: NavHostController) {
    controller.popBackStack()
}

/**
 * Argument builder that types a navigation argument as Int.
 */
private val TipoNavegacionEntero: NavArgumentBuilder.() -> Unit = { type = NavType.IntType }

// Destino del detalle del producto.
// El ViewModel del pedido se toma de la ruta del pedido (padre) para COMPARTIR el estado del pedido.
@Composable
private fun AnimatedContentScope.detalleProductoDestino(
    vendedor: PedidosVendedor,
    clientes: CarteraClientes,
    productos: CatalogoProductos,
    controller: NavHostController,
    entrada: NavBackStackEntry,
) {
    // A missing arguments bundle gives 0, and getInt also returns 0 when the key is absent.
    val id = entrada.arguments?.getInt("id") ?: 0
    // getBackStackEntry throws if no entry with this route pattern is on the stack, so this
    // destination can only work when reached from the new-order screen.
    val pedidoEntry = remember(entrada) {
        controller.getBackStackEntry("pedido_nuevo?cliente={cliente}&visita={visita}")
    }
    val factory = fabricaDelPedido(pedidoEntry, vendedor, clientes, productos)
    // Using pedidoEntry as the owner returns the instance already created by nuevoPedidoDestino
    // instead of a new one.
    val modeloPedido: NuevoPedidoViewModel = viewModel(viewModelStoreOwner = pedidoEntry, factory = factory)
    // Keyed on modeloPedido so pais always comes from the shared order.
    val crearProducto = remember(productos, id, modeloPedido) {
        { DetalleProductoViewModel(productos, id, modeloPedido.pais) }
    }
    val modelo: DetalleProductoViewModel = viewModel(factory = fabrica(crearProducto))
    val volver = remember(controller) { { volverDesdeDetalleProducto(controller) } }
    val alAgregar = remember(modeloPedido, controller) {
        { prod: DetalleProductoDto, cant: Int -> agregarProductoAlPedido(modeloPedido, controller, prod, cant) }
    }
    // Al reabrir, debe salir con la cantidad ya cargada en el pedido (no volver a 1).
    val cantidadInicial = modeloPedido.cantidadDe(id).coerceAtLeast(1)
    // A product not yet in the order gives cantidadDe 0, which coerceAtLeast turns into 1; a
    // loaded 3 stays 3.
    DetalleProductoScreen(viewModel = modelo, onVolver = volver, onAgregar = alAgregar, cantidadInicial = cantidadInicial)
}

private fun volverDesdeDetalleProducto(controller: NavHostController) {
    controller.popBackStack()
}

/**
 * The product is added to the shared model before popping, so the order screen already shows it on
 * return.
 */
private fun agregarProductoAlPedido(modelo: NuevoPedidoViewModel, controller: NavHostController, prod: DetalleProductoDto, cant: Int) {
    modelo.agregar(prod, cant)
    controller.popBackStack()
}

private val TipoNavegacionEnteroDetalle: NavArgumentBuilder.() -> Unit = { type = NavType.IntType }

// Destino del detalle de un pedido.
@Composable
private fun AnimatedContentScope.detallePedidoDestino(
    vendedor: PedidosVendedor,
    controller: NavHostController,
    entrada: NavBackStackEntry,
) {
    // Defaults to 0 when the argument is missing.
    val id = entrada.arguments?.getInt("id") ?: 0
    // Keyed on vendedor and id, so a different order id gets a new creation lambda.
    val crearDetalle = remember(vendedor, id) { { DetallePedidoViewModel(vendedor, id) } }
    val modelo: DetallePedidoViewModel = viewModel(factory = fabrica(crearDetalle))
    val volver = remember(controller) { { volverDesdeDetallePedido(controller) } }
    DetallePedidoScreen(viewModel = modelo, onVolver = volver)
}

/**
 * After navegarAPedido, this pop returns to seller_home.
 */
private fun volverDesdeDetallePedido(controller: NavHostController) {
    controller.popBackStack()
}

/*
 * Defines the seller's Clients and Visits navigation destinations. Each one gets a view model from
 * viewModel using a factory built by fabrica around the given data source. It then hands that view
 * model to its screen along with navigation callbacks. Detail, settings and other sub-screens are
 * pushed directly on the NavHostController, while home and sibling tabs are reached through the
 * irA and irATab lambdas.
 */

/** Destino Clientes (vendedor). */
@Composable
fun AnimatedContentScope.destinoClientes(
    clientes: CarteraClientes,
    controller: NavHostController,
    irA: (String) -> Unit,
    irATab: (String, String) -> Unit,
) {
    // viewModel returns the instance already held by the current owner, so the factory builds a
    // ClientesViewModel only on first creation and clientes is captured then.
    val vm: ClientesViewModel = viewModel(factory = fabrica { ClientesViewModel(clientes) })
    // The visits tab is reached through irATab with seller_home as the host route, not by pushing
    // a new route.
    ClientesScreen(
        viewModel = vm,
        onCliente = { id -> controller.navigate("cliente/$id") },
        onOrdenes = { irA("seller_home") },
        onNavigateToSettings = { controller.navigate("settings") },
        onVisitas = { irATab("seller_home", "seller_visits") },
    )
}

/** Destino Visitas (vendedor). */
@Composable
fun AnimatedContentScope.destinoVisitas(
    visitas: AgendaVisitas,
    controller: NavHostController,
    irA: (String) -> Unit,
    irATab: (String, String) -> Unit,
) {
    // As with clients, an existing VisitasViewModel is reused and visitas only matters on first
    // creation.
    val vm: VisitasViewModel = viewModel(factory = fabrica { VisitasViewModel(visitas) })
    // The clients tab goes through irATab under seller_home, and the other callbacks push their
    // routes.
    VisitasScreen(
        viewModel = vm,
        onAgendar = { controller.navigate("visita_nueva") },
        onVisita = { visitaId -> controller.navigate("visita/$visitaId") },
        onOrdenes = { irA("seller_home") },
        onClientes = { irATab("seller_home", "seller_clients") },
        onNavigateToSettings = { controller.navigate("settings") },
        onRuta = { controller.navigate("visitas_ruta") },
    )
}

/*
 * Supplies the composable bodies for three seller navigation destinations: route, new visit and
 * visit detail. Each one builds its view model with a factory from fabrica and Compose's viewModel
 * helper, passing in the repositories the caller provides. It then gives the screen callbacks that
 * pop the back stack or navigate by route string. The detail destination reads the integer "id"
 * argument that argumentoEntero declares.
 */

@Composable
fun AnimatedContentScope.rutaDestino(visitas: AgendaVisitas, controller: NavHostController, entrada: NavBackStackEntry) {
    // The factory only runs when the current owner has no RutaViewModel yet, so recompositions
    // reuse the same instance.
    val viewModel = viewModel<RutaViewModel>(factory = fabrica { RutaViewModel(visitas) })
    // The context is read during composition because startActivity runs later, inside a callback.
    val contexto = LocalContext.current
    RutaScreen(
        viewModel = viewModel,
        onVolver = { controller.popBackStack() },
        onVisita = { id -> controller.navigate("visita/$id") },
        onAbrirEnlace = { enlace ->
            // Sin una app que abra el enlace, se ignora.
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when this context is not an
                // Activity.
                contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(enlace)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) { }
        },
    )
}

@Composable
fun AnimatedContentScope.nuevaVisitaDestino(visitas: AgendaVisitas, clientes: CarteraClientes, controller: NavHostController, entrada: NavBackStackEntry) {
    val viewModel = viewModel<NuevaVisitaViewModel>(factory = fabrica { NuevaVisitaViewModel(visitas, clientes) })
    NuevaVisitaScreen(
        viewModel = viewModel,
        onVolver = { controller.popBackStack() },
        onAgendada = { controller.popBackStack() },
    )
}

// Argumento de ruta de tipo entero.
fun NavArgumentBuilder.argumentoEntero() {
    // With IntType, the path segment is parsed as an Int, so getInt("id") returns it; for example,
    // "visita/7" gives 7.
    type = NavType.IntType
}

@Composable
fun AnimatedContentScope.detalleVisitaDestino(
    visitas: AgendaVisitas, videos: VideosDeVisita, recomendaciones: RecomendacionesVisita?, controller: NavHostController, entrada: NavBackStackEntry,
) {
    // Falls back to 0 when the entry has no arguments bundle.
    val id = entrada.arguments?.getInt("id") ?: 0
    val viewModel = viewModel<DetalleVisitaViewModel>(factory = fabrica { DetalleVisitaViewModel(visitas, id, videos, recomendaciones) })
    DetalleVisitaScreen(
        viewModel = viewModel,
        onVolver = { controller.popBackStack() },
        // Llevar al pedido ya enlazado a su cliente y a esta visita.
        onCrearPedido = { clienteId, visitaId -> controller.navigate("pedido_nuevo?cliente=$clienteId&visita=$visitaId") },
    )
}

/*
 * Builds the composable destinations of a Navigation Compose graph, one private function per
 * screen. Each receives the shared NavHostController and its NavBackStackEntry, reads any route
 * argument, creates the screen's ViewModel through a `fabrica` factory and passes the screen
 * callbacks that navigate by route string, pop the back stack or hand portal and route names to a
 * caller-supplied lambda.
 */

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
private fun detallePedidoClienteDestino(
    vendedor: PedidosVendedor,
    controlador: NavHostController,
    ambitoAnimacion: AnimatedContentScope,
    entrada: NavBackStackEntry
) {
    // Same fallback as the client detail: a missing "id" yields 0.
    val id = entrada.arguments?.getInt("id") ?: 0
    val modelo: DetallePedidoViewModel = viewModel(factory = fabrica { DetallePedidoViewModel(vendedor, id) })
    DetallePedidoScreen(modelo, onVolver = { controlador.popBackStack() }, delCliente = true)
}

@Composable
private fun visitasClienteDestino(
    irAPortal: (String) -> Unit,
    controlador: NavHostController,
    navegarPortal: (String, String) -> Unit,
    ambitoAnimacion: AnimatedContentScope,
    entrada: NavBackStackEntry
) {
    // The orders tab passes only the portal name, unlike the deliveries tab, which also passes
    // "client_deliveries".
    ClientVisitsScreen(
        onOrdenes = { irAPortal("client_home") },
        onNavigateToSettings = { controlador.navigate("settings") },
        onEntregas = { openClientDeliveries(navegarPortal) }
    )
}

/*
 * Builds the client screens for deliveries, delivery tracking and new orders. Each composable gets
 * its view model through viewModel with a factory, then wires the screen's callbacks to
 * navigation. Some callbacks call the NavHostController directly with routes such as
 * client_order/{id}, while others pass the home route, and the route to open, to the caller's
 * onNavigate or onBack.
 * Tracking reads its delivery id from the back stack entry's arguments.
 */

private fun openClientDeliveries(onNavigate: (inicio: String, ruta: String) -> Unit) {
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
    entregas: EntregasCliente,
    controller: NavHostController,
    onNavigate: (inicio: String, ruta: String) -> Unit,
    onBack: (inicio: String) -> Unit,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // viewModel returns the instance the current owner already holds when there is one, so entregas
    // only reaches a newly created EntregasViewModel.
    val viewModel: EntregasViewModel = viewModel(factory = fabrica { EntregasViewModel(entregas) })
    // Visits and back go through the caller's callbacks with client_home as the route, while
    // settings, tracking and order detail navigate directly; the id is appended, so delivery 12
    // opens client_delivery/12.
    ClientDeliveriesScreen(
        viewModel = viewModel,
        onNavigateToSettings = { controller.navigate("settings") },
        onSeguimiento = { controller.navigate("client_delivery/$it") },
        onPedido = { controller.navigate("client_order/$it") },
        onVisitas = { onNavigate("client_home", "client_visits") },
        onOrdenes = { onBack("client_home") },
    )
}

@Composable
fun SeguimientoContent(
    entregas: EntregasCliente,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // A missing arguments bundle or id key falls back to 0, so the view model is always built with
    // some id.
    val entregaId = entry.arguments?.getInt("id") ?: 0
    val viewModel: SeguimientoViewModel =
        viewModel(factory = fabrica { SeguimientoViewModel(entregas, entregaId) })
    SeguimientoEntregaScreen(model = viewModel, onVolver = { controller.popBackStack() })
}

@Composable
fun NuevaOrdenContent(
    productos: CatalogoProductos,
    carrito: CarritoCliente,
    controller: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val viewModel: NuevaOrdenViewModel =
        viewModel(factory = fabrica { NuevaOrdenViewModel(productos, carrito) })
    NuevaOrdenScreen(
        viewModel = viewModel,
        onProducto = { productoId ->
            controller.navigate("producto/$productoId")
        },
        onCreado = { orderId ->
            // Tras crear la orden se limpia el back stack hasta client_home.
            controller.navigate("client_order/$orderId") {
                // This is not inclusive: client_home stays on the stack, so going back from the
                // new order's detail returns to client_home, not to this form.
                popUpTo("client_home")
            }
        },
        onVolver = { controller.popBackStack() },
    )
}

/*
 * The client's product detail inside its new order, and settings: the product shares the order's
 * view model with "nueva_orden", and settings saves language and theme and closes the session.
 */

/**
 * Detalle de un producto abierto desde la nueva orden del cliente.
 */
@Composable
private fun AnimatedContentScope.productoDestination(
    productos: CatalogoProductos,
    carrito: CarritoCliente,
    controller: NavHostController,
    entrada: NavBackStackEntry,
) {
    val id = entrada.arguments?.getInt("id") ?: 0
    // El ViewModel de la orden se comparte con la pantalla "nueva_orden".
    val ordenEntry = remember(entrada) { controller.getBackStackEntry("nueva_orden") }
    // getBackStackEntry throws if "nueva_orden" is not on the stack, so this route must be
    // reached from it. The factory only runs if that entry has no NuevaOrdenViewModel yet.
    val orden = viewModel<NuevaOrdenViewModel>(
        ordenEntry,
        factory = fabrica { NuevaOrdenViewModel(productos, carrito) },
    )
    // With no owner given, this ViewModel is scoped to the detail entry, so each opened
    // product gets its own instance built with that id.
    val detalle = viewModel<DetalleProductoViewModel>(factory = fabrica { DetalleProductoViewModel(productos, id) })
    // onAgregar writes the quantity into the shared order and then pops back, so
    // "nueva_orden" shows the change. The starting quantity is raised to at least 1: a
    // product absent from the order (cantidadDe gives 0) starts at 1, while 3 stays 3.
    DetalleProductoScreen(
        viewModel = detalle,
        onVolver = { controller.popBackStack() },
        onAgregar = { producto: DetalleProductoDto, cantidad: Int ->
            orden.poner(producto, cantidad)
            controller.popBackStack()
        },
        cantidadInicial = orden.cantidadDe(id).coerceAtLeast(1),
    )
}

/**
 * Ajustes: idioma, modo oscuro y cierre de sesión. [darkMode] es el State del modo oscuro.
 */
@Composable
private fun settingsDestination(
    preferences: AppPreferences,
    onLanguageChanged: (String) -> Unit,
    service: AuthApiService,
    token: AlmacenDeToken,
    alCerrarSesion: () -> Unit,
    controller: NavHostController,
    darkMode: State<Boolean>,
) {
    // This scope belongs to the settings entry, so a pending logout is tied to this
    // screen's lifetime and not to the outer host's; it resumes on the main thread, where the
    // navigation back to login must run.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // A language change is saved to preferences first and then reported through
    // onLanguageChanged.
    SettingsScreen(
        selectedLanguage = preferences.getLanguage().collectAsState().value,
        isDarkMode = darkMode.value,
        onSelectLanguage = { lang: String ->
            preferences.setLanguage(lang)
            onLanguageChanged(lang)
        },
        onToggleDarkMode = { mode: Boolean -> preferences.setDarkMode(mode) },
        onLogout = {
            scope.launch {
                performLogout(token = token, onCerrarSesion = alCerrarSesion, service = service)
            }
        },
        onBack = { controller.popBackStack() },
    )
}

/**
 * Cierra la sesión en el backend, borra el token guardado y vuelve al inicio de sesión. Si el
 * backend no responde, la sesión local se cierra igual.
 */
private suspend fun performLogout(token: AlmacenDeToken, onCerrarSesion: () -> Unit, service: AuthApiService) {
    try {
        service.logout()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Sin red o con el token ya vencido no hay sesión que cerrar en el backend.
    }
    token.clearToken()
    onCerrarSesion()
}

// Crea una ViewModelProvider.Factory que construye el ViewModel con la función dada.
private fun <T : ViewModel> fabrica(crear: () -> T) =
    object : ViewModelProvider.Factory {
        // modelClass is ignored and crear() is always returned. The cast therefore holds only when
        // the requested class matches the type the lambda builds.
        @Suppress("UNCHECKED_CAST")
        override fun <V : ViewModel> create(modelClass: Class<V>): V = crear() as V
    }

/**
 * Route arguments are read when the factory creates the ViewModel, not when fabricaDelPedido is
 * called.
 */
private fun fabricaDelPedido(
    entrada: NavBackStackEntry,
    pedidos: PedidosVendedor,
    cartera: CarteraClientes,
    catalogo: CatalogoProductos,
) = fabrica {
    // Any value that is not positive becomes null, and so does an absent argument or Bundle. For
    // example, cliente=5 and visita=0 produce clienteId 5 and visitaId null.
    val clienteId = entrada.arguments?.getInt("cliente")?.takeIf { it > 0 }
    val visitaId = entrada.arguments?.getInt("visita")?.takeIf { it > 0 }
    NuevoPedidoViewModel(pedidos, cartera, catalogo, clienteId, visitaId)
}
