/*
 * Draws a Google map of one delivery's trip, with a pin at the destination and an icon marker at
 * the vehicle's last position, then fits the camera to both points. It first checks that a Maps API
 * key is set and Play services are available, and asks EntregasCliente.conMapa whether the tracking
 * data can be mapped.
 * If any check fails, it returns without drawing anything. The vehicle marker is keyed on the
 * position's timestamp, so a newer reading rebuilds it.
 */
package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import com.weltaza.medisupply.mobile.BuildConfig
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.SeguimientoEntregaDto

/**
 * El mapa del trayecto: marcador del destino y marcador del vehículo, con la cámara encuadrándolos
 * a ambos. Sin clave de Maps —o sin servicios de Google— no se pinta nada.
 */
@Composable
fun MapaDeLaEntrega(seguimiento: SeguimientoEntregaDto, modifier: Modifier = Modifier) {
    val contexto = LocalContext.current
    // remember has no keys here, so this check runs once while the composable stays in the
    // composition, and later changes in Play services status are not picked up. A blank Maps key
    // (BuildConfig.MAPS_API_KEY) means no map, as in MapaDeLaRuta.
    val mapsDisponible = remember {
        BuildConfig.MAPS_API_KEY.isNotBlank() &&
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(contexto) ==
            ConnectionResult.SUCCESS
    }
    if (!mapsDisponible || !EntregasCliente.conMapa(seguimiento)) {
        return
    }
    // These non-null assertions rely on the conMapa check above, and they throw for any tracking
    // it accepts that lacks a vehicle, a position or destination coordinates.
    val vehiculo = seguimiento.vehiculo!!
    val posicion = vehiculo.posicion!!

    val posicionVehiculo = LatLng(posicion.latitud, posicion.longitud)
    val destino = LatLng(seguimiento.destino.latitud!!, seguimiento.destino.longitud!!)
    val camara = rememberCameraPositionState()
    val etiquetaVehiculo = stringResource(R.string.entrega_camion, vehiculo.placa)

    // newLatLngBounds needs the map's laid-out size, so the camera moves only in onMapLoaded, with
    // 96 pixels of padding kept around both points.
    GoogleMap(
        modifier = modifier,
        cameraPositionState = camara,
        onMapLoaded = {
            camara.move(
                CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds.builder().include(posicionVehiculo).include(destino).build(),
                    96,
                ),
            )
        },
    ) {
        // Destino: pin estándar con el cliente y su dirección.
        val markerDestino = remember(seguimiento.id, destino) { MarkerState(position = destino) }
        Marker(
            state = markerDestino,
            title = seguimiento.destino.cliente,
            snippet = seguimiento.destino.direccion,
        )
        // Vehículo: marcador compuesto que se rehace cuando cambia la fecha de la posición.
        val markerVehiculo = remember(posicion.fecha) { MarkerState(position = posicionVehiculo) }
        MarkerComposable(
            keys = arrayOf(posicion.fecha),
            state = markerVehiculo,
            title = etiquetaVehiculo,
        ) {
            Icon(Icons.Filled.LocationOn, contentDescription = null)
        }
    }
}
