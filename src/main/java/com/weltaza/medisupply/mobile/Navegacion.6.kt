/*
 * Supplies the composable bodies for three seller navigation destinations: route, new visit and
 * visit detail. Each one builds its view model with a factory from fabrica and Compose's viewModel
 * helper, passing in the repositories the caller provides. It then gives the screen callbacks that
 * pop the back stack or navigate by route string. The detail destination reads the integer "id"
 * argument that argumentoEntero declares.
 */
package com.weltaza.medisupply.mobile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.weltaza.medisupply.mobile.ui.seller.AgendaVisitas
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.DetalleVisitaScreen
import com.weltaza.medisupply.mobile.ui.seller.DetalleVisitaViewModel
import com.weltaza.medisupply.mobile.ui.seller.NuevaVisitaScreen
import com.weltaza.medisupply.mobile.ui.seller.NuevaVisitaViewModel
import com.weltaza.medisupply.mobile.ui.seller.RecomendacionesVisita
import com.weltaza.medisupply.mobile.ui.seller.RutaScreen
import com.weltaza.medisupply.mobile.ui.seller.RutaViewModel
import com.weltaza.medisupply.mobile.ui.seller.VideosDeVisita

@Composable
fun AnimatedContentScope.rutaDestino(visitas: AgendaVisitas, controller: NavHostController, entrada: NavBackStackEntry) {
    // The factory only runs when the current owner has no RutaViewModel yet, so recompositions
    // reuse the same instance.
    val fabrica = fabrica { RutaViewModel(visitas) }
    val viewModel = androidx.lifecycle.viewmodel.compose.viewModel<RutaViewModel>(factory = fabrica)
    // The context is read during composition because startActivity runs later, inside a callback.
    val contexto = LocalContext.current
    RutaScreen(
        viewModel = viewModel,
        alVolver = { controller.popBackStack() },
        alVerVisita = { id -> controller.navigate("visita/$id") },
        alAbrirEnMapas = { enlace ->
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
    val fabrica = fabrica { NuevaVisitaViewModel(visitas, clientes) }
    val viewModel = androidx.lifecycle.viewmodel.compose.viewModel<NuevaVisitaViewModel>(factory = fabrica)
    NuevaVisitaScreen(
        viewModel = viewModel,
        alVolver = { controller.popBackStack() },
        alGuardada = { controller.popBackStack() },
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
    visitas: AgendaVisitas, videos: VideosDeVisita, recomendaciones: RecomendacionesVisita, controller: NavHostController, entrada: NavBackStackEntry,
) {
    // Falls back to 0 when the entry has no arguments bundle.
    val id = entrada.arguments?.getInt("id") ?: 0
    val fabrica = fabrica { DetalleVisitaViewModel(visitas, id, videos, recomendaciones) }
    val viewModel = androidx.lifecycle.viewmodel.compose.viewModel<DetalleVisitaViewModel>(factory = fabrica)
    DetalleVisitaScreen(
        viewModel = viewModel,
        alVolver = { controller.popBackStack() },
        // Llevar al pedido ya enlazado a su cliente y a esta visita.
        alCrearPedido = { clienteId, visitaId -> controller.navigate("pedido_nuevo?cliente=$clienteId&visita=$visitaId") },
    )
}
