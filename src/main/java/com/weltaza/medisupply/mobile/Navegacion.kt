/*
 * Builds the app's Compose navigation: one NavController starts at "login" and fills its route
 * table through mediSupplyNavHostLambda201Lambda200, which receives every service, the
 * preferences, the controller and the NavGraphBuilder. A collected session-end flow sends the user
 * back to login and clears the back stack.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.local.AppPreferences
import com.weltaza.medisupply.mobile.data.network.AuthApiService
import com.weltaza.medisupply.mobile.ui.client.EntregasCliente
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.registro.RegistroCliente
import com.weltaza.medisupply.mobile.ui.seller.AgendaVisitas
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.RecomendacionesVisita
import com.weltaza.medisupply.mobile.ui.seller.SinVideos
import com.weltaza.medisupply.mobile.ui.seller.VideosDeVisita
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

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
        mediSupplyNavHostLambda201Lambda200(
            auth, tokenManager, appPreferences, onIdioma, navController, isDarkMode, registro, pedidos,
            cartera, catalogo, agenda, videos, recomendaciones, entregas, carrito, alLogin, this,
        )
    }
}

private const val NUEVA_ORDEN = "nueva_orden"
/**
 * Optional query arguments: cliente and visita may be omitted from the route.
 */
private const val PEDIDO_NUEVO = "pedido_nuevo?cliente={cliente}&visita={visita}"
