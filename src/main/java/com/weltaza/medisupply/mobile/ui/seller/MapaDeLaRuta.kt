/*
 * Renders a route on a Google map only when a Maps API key is set and Google Play services report
 * success. Stops without coordinates are dropped before anything is drawn. The line follows the
 * polyline decoded by RutaDelDia.decodificar when the route carries one, and otherwise joins the
 * stops with straight segments. Each remaining stop gets a marker drawn with NumeroDeParada. The
 * camera is placed once, after the map finishes loading.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberCameraPositionState
import com.weltaza.medisupply.mobile.BuildConfig
import com.weltaza.medisupply.mobile.data.models.RutaDto

/**
 * Mapa de Google que muestra el recorrido del día: marcadores numerados en cada parada,
 * con el trayecto entre ellas dibujado. La cámara se ajusta para encuadrar toda la ruta.
 */
@Composable
fun MapaDeLaRuta(
    ruta: RutaDto,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    // Sin clave de Maps o sin servicios de Google Play no se pinta el mapa.
    val mapsDisponible = remember {
        BuildConfig.MAPS_API_KEY.isNotBlank() &&
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    val paradas = ruta.paradas.filter { it.latitud != null && it.longitud != null }
    // The early return emits nothing, so a route with no located stops shows no map at all rather
    // than an empty one.
    if (!mapsDisponible || paradas.isEmpty()) return

    // The `!!` cannot fail because of the filter above, and puntos[i] lines up with paradas[i],
    // which the markers below rely on.
    val puntos = paradas.map { parada -> LatLng(parada.latitud!!, parada.longitud!!) }

    // El trayecto de la polilínea si la ruta la trae; si no, líneas rectas entre las paradas.
    val trayecto = remember(ruta) {
        ruta.polilinea?.let { codigo ->
            RutaDelDia.decodificar(codigo).map { (lat, lng) -> LatLng(lat, lng) }
        } ?: puntos
    }

    val estadoCamara = rememberCameraPositionState()
    val colorTrazo = MaterialTheme.colorScheme.primary

    GoogleMap(
        modifier = modifier,
        cameraPositionState = estadoCamara,
        onMapLoaded = {
            val movimiento = if (puntos.size == 1) {
                CameraUpdateFactory.newLatLngZoom(puntos.first(), 15f)
            } else {
                val limites = LatLngBounds.builder()
                puntos.forEach(limites::include)
                // The 96 is padding in pixels around the box that holds every stop; for example,
                // two stops are framed with that margin on each side.
                CameraUpdateFactory.newLatLngBounds(limites.build(), 96)
            }
            estadoCamara.move(movimiento)
        },
    ) {
        Polyline(points = trayecto, color = colorTrazo, width = 12f)

        paradas.forEachIndexed { indice, parada ->
            val marcador = remember(parada.id, puntos[indice]) { MarkerState(position = puntos[indice]) }
            // The first argument is the key for redrawing the marker image, so a changed orden
            // re-renders the number.
            MarkerComposable(
                parada.orden,
                state = marcador,
                title = "${parada.orden}. ${parada.cliente}",
                snippet = "${parada.horaInicio} - ${parada.horaFin}",
            ) {
                NumeroDeParada(orden = parada.orden)
            }
        }
    }
}
