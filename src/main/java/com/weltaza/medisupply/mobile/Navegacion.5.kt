/*
 * Defines the seller's Clients and Visits navigation destinations. Each one gets a view model from
 * viewModel using a factory built by fabrica around the given data source. It then hands that view
 * model to its screen along with navigation callbacks. Detail, settings and other sub-screens are
 * pushed directly on the NavHostController, while home and sibling tabs are reached through the
 * irA and irATab lambdas.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.weltaza.medisupply.mobile.ui.seller.AgendaVisitas
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.ClientesScreen
import com.weltaza.medisupply.mobile.ui.seller.ClientesViewModel
import com.weltaza.medisupply.mobile.ui.seller.VisitasScreen
import com.weltaza.medisupply.mobile.ui.seller.VisitasViewModel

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
        vm = vm,
        onVerCliente = { id -> controller.navigate("cliente/$id") },
        onInicio = { irA("seller_home") },
        onAjustes = { controller.navigate("settings") },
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
        vm = vm,
        onAgendarVisita = { controller.navigate("visita_nueva") },
        onVerVisita = { visitaId -> controller.navigate("visita/$visitaId") },
        onInicio = { irA("seller_home") },
        onClientes = { irATab("seller_home", "seller_clients") },
        onAjustes = { controller.navigate("settings") },
        onVerRuta = { controller.navigate("visitas_ruta") },
    )
}
