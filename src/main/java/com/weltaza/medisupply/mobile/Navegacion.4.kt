/*
 * Builds the navigation destinations for the seller's order flow: creating a new order, opening a
 * product's detail from inside it, and viewing a submitted order. The new-order destination gets a
 * NuevoPedidoViewModel scoped to its own back stack entry. The product-detail destination looks
 * that entry up by its route pattern and requests the same view model, so adding a product changes
 * the open order before popping back. Each destination builds its view model from a factory over
 * captured dependencies and hands the screen remembered callbacks that navigate or pop.
 */
package com.weltaza.medisupply.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.weltaza.medisupply.mobile.data.models.DetalleProductoDto
import com.weltaza.medisupply.mobile.ui.pedidos.DetallePedidoScreen
import com.weltaza.medisupply.mobile.ui.pedidos.DetallePedidoViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.NuevoPedidoScreen
import com.weltaza.medisupply.mobile.ui.pedidos.NuevoPedidoViewModel
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoScreen
import com.weltaza.medisupply.mobile.ui.productos.DetalleProductoViewModel
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes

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
        onAbrirProducto = alAbrirProducto,
        onAbrirPedido = alAbrirPedido,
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
