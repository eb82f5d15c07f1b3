/*
 * Kept out of the build (see README): another version's navigation host, whose SellerShell,
 * Seccion, NuevaOrdenIndex, PlantaDto and material3-adaptive no route of this version has. Its
 * fabrica, fabricaDelPedido, product-detail and settings bodies now live in
 * src/main/java/com/weltaza/medisupply/mobile/Navegacion.kt. Its start "inicio" and the sections
 * its links open ("seller", "visitas", "recomendaciones", "videos", "pedidos") are that version's
 * screens, which are not here either, so this graph does not declare them.
 *
 * Builds the app's navigation graph: a NavHost that starts at "inicio", with animated transitions,
 * a new-order screen, a product-detail screen and a settings screen. Both logout paths share one
 * callback that empties the back stack before returning to "inicio". The new-order ViewModel lives
 * on the "nueva_orden" back stack entry, so the detail route can reach the same instance and add
 * items to it. ViewModels are built through a small factory that wraps a construction lambda, and
 * fabricaDelPedido derives optional client and visit ids from route arguments.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.window.core.layout.WindowSizeClass
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.local.AppPreferences
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.data.network.AuthApiService
import com.weltaza.medisupply.mobile.ui.client.EntregasCliente
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.pedidos.NuevoPedidoViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoScreen
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoViewModel
import com.weltaza.medisupply.mobile.ui.productos.NuevaOrdenViewModel
import com.weltaza.medisupply.mobile.ui.registro.RegistroCliente
import com.weltaza.medisupply.mobile.ui.seller.AgendaVisitas
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.RecomendacionesVisita
import com.weltaza.medisupply.mobile.ui.seller.VideosDeVisita
import com.weltaza.medisupply.mobile.ui.settings.SettingsScreen
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@Composable
fun MediSupplyNavHost(
    service: AuthApiService,
    token: AlmacenDeToken,
    cliente: RegistroCliente,
    productos: CatalogoProductos,
    clientes: CarteraClientes,
    visitas: AgendaVisitas,
    vendedor: PedidosVendedor,
    carrito: CarritoCliente,
    entregas: EntregasCliente,
    preferences: AppPreferences,
    onLanguageChanged: (String) -> Unit,
    catalogoPlantas: Flow<List<PlantaDto>>,
    videos: VideosDeVisita,
    recomendaciones: RecomendacionesVisita,
) {
    val controller = rememberNavController()
    val ventana = currentWindowAdaptiveInfo().windowSizeClass
    // True only when the window width reaches the expanded breakpoint; each SellerShell receives
    // this flag.
    val esWide = ventana.isWidthAtLeastBreakpoint(WindowSizeClass.WIDTH_DP_EXPANDED_LOWER_BOUND)
    val darkMode by preferences.darkMode.collectAsState()
    val scope = rememberCoroutineScope()
    // popUpTo(0) with inclusive removes every entry before "inicio" is pushed, so Back cannot
    // return to signed-in screens after logout.
    val alCerrarSesion = { controller.navigate("inicio") { popUpTo(0) { inclusive = true } } }
    // performLogout runs inside a coroutine from this composable's scope, and alCerrarSesion is
    // passed in as its completion callback.
    val logoutAndNavigate: () -> Unit = {
        scope.launch {
            performLogout(token, alCerrarSesion, service)
        }
    }

    // Forward navigation slides toward Start while fading in over 260 ms and out over 200 ms. Pops
    // use the same timings but slide toward End, so going back looks like the reverse motion.
    NavHost(
        navController = controller,
        startDestination = "inicio",
        enterTransition = { fadeIn(tween(260)) + slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(300)) },
        exitTransition = { fadeOut(tween(200)) + slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(300)) },
        popEnterTransition = { fadeIn(tween(260)) + slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(300)) },
        popExitTransition = { fadeOut(tween(200)) + slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(300)) },
    ) {
        // Passing this route's own back stack entry as owner keys the ViewModel to "nueva_orden".
        // The factory is remembered per productos and carrito, so it is rebuilt only when those
        // inputs change.
        composable("nueva_orden") { entrada ->
            val vm = viewModel<NuevaOrdenViewModel>(
                remember(entrada) { controller.getBackStackEntry("nueva_orden") },
                factory = remember(productos, carrito) { fabrica { NuevaOrdenViewModel(productos, carrito) } },
            )
            // Every section link uses popUpTo(0) plus launchSingleTop, so switching sections
            // replaces the whole stack instead of stacking screens.
            SellerShell(
                seccion = Seccion.NuevaOrden,
                esWide = esWide,
                darkMode = darkMode,
                onCerrarSesion = logoutAndNavigate,
                onClientes = { controller.navigate("seller") { popUpTo(0); launchSingleTop = true } },
                onVisitas = { controller.navigate("visitas") { popUpTo(0); launchSingleTop = true } },
                onRecomendaciones = { controller.navigate("recomendaciones") { popUpTo(0); launchSingleTop = true } },
                onVideos = { controller.navigate("videos") { popUpTo(0); launchSingleTop = true } },
                onNuevoPedido = null,
                onNuevaOrden = null,
                onHistorial = { controller.navigate("pedidos") { popUpTo(0); launchSingleTop = true } },
                onSettings = { controller.navigate("settings") { popUpTo(0); launchSingleTop = true } },
            ) {
                NuevaOrdenIndex(
                    controller = controller,
                    vm = vm,
                    preferences = preferences,
                    onLanguageChanged = onLanguageChanged,
                )
            }
        }
        // The id is declared as IntType; if arguments are absent the code falls back to 0.
        composable(
            "nueva_orden/detalle/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType }),
        ) { entrada ->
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
                vm = detalle,
                volver = { controller.popBackStack() },
                onAgregar = { producto: DetalleProductoDto, cantidad: Int ->
                    orden.poner(producto, cantidad)
                    controller.popBackStack()
                },
                cantidadInicial = orden.cantidadDe(id).coerceAtLeast(1),
            )
        }
        composable("settings") {
            // This scope belongs to the settings entry, so a pending logout is tied to this
            // screen's lifetime and not to the outer host's.
            val scope = rememberCoroutineScope()
            // A language change is saved to preferences first and then reported through
            // onLanguageChanged.
            SettingsScreen(
                currentLanguage = preferences.language.collectAsState().value,
                isDarkMode = darkMode,
                onLanguageChange = { lang: String ->
                    preferences.setLanguage(lang)
                    onLanguageChanged(lang)
                },
                onDarkModeChange = { mode: Boolean -> preferences.setDarkMode(mode) },
                onLogout = {
                    scope.launch {
                        performLogout(token = token, onCerrarSesion = alCerrarSesion, service = service)
                    }
                },
                onNavigateBack = { controller.popBackStack() },
            )
        }
    }
}
