/*
 * Returns the device's position as an Ubicacion, or null, using LocationManager. It first takes
 * the newest cached fix from the enabled GPS or network provider. It asks for a fresh fix, bounded
 * by a timeout, only when the cached one is too old. Permission is checked before any
 * LocationManager call.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

// Ubicación actual del dispositivo.
object UbicacionDispositivo {

    /**
     * Two minutes, 120000 ms: a cached fix taken 90 s ago is returned directly, while one from 3
     * minutes ago is not.
     */
    private const val RECIENTE_MS = 2 * 60 * 1000L

    private const val ESPERA_MS = 5_000L

    val PERMISOS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    )

    // Basta con que se haya otorgado uno de los permisos.
    fun concedida(context: Context): Boolean = PERMISOS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    // Devuelve null si no hay permiso, proveedor activo o ubicación.
    suspend fun actual(context: Context): Ubicacion? {
        if (!concedida(context)) return null // ni lo intenta
        val gestor = context.getSystemService(LocationManager::class.java) ?: return null
        val proveedores = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { runCatching { gestor.isProviderEnabled(it) }.getOrDefault(false) }
        if (proveedores.isEmpty()) return null // el GPS del cel está apagado

        // La última ubicación conocida: responde al instante.
        val guardada = proveedores.mapNotNull { gestor.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        if (guardada != null && System.currentTimeMillis() - guardada.time < RECIENTE_MS) {
            return Ubicacion(guardada.latitude, guardada.longitude)
        }

        // En API 29 o menor se queda con la ubicación guardada, o null si nunca hubo una.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // getCurrentLocation exists only from API 30, so older versions cannot request a fresh
            // fix.
            return guardada?.let { Ubicacion(it.latitude, it.longitude) }
        }

        // If no callback arrives within 5 seconds, the wait yields null. The request goes to the
        // first enabled provider, GPS when it is on, and a null location from that provider also
        // yields null.
        return withTimeoutOrNull(ESPERA_MS) {
            suspendCancellableCoroutine<Ubicacion?> { continuacion ->
                val cancelar = CancellationSignal()
                continuacion.invokeOnCancellation { cancelar.cancel() } // al cancelar o vencer la espera, dejar de preguntar
                gestor.getCurrentLocation(
                    proveedores.first(), cancelar, context.mainExecutor,
                ) { loc -> continuacion.resume(loc?.let { Ubicacion(it.latitude, it.longitude) }) }
            }
        }
    }
}
