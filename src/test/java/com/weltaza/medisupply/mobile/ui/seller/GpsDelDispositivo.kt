/*
 * Test shadow of LocationManager. On a device every LocationManager talks to the one location
 * service; under Robolectric each context has its own. With this shadow the manager of any context
 * (MainActivity's locale context included) answers with the application's GPS state and last fix.
 */
package com.weltaza.medisupply.mobile.ui.seller

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowLocationManager

@Implements(LocationManager::class)
class GpsDelDispositivo : ShadowLocationManager() {
    @RealObject
    private lateinit var gestor: LocationManager

    /** El gestor de la aplicación, o null si este es ese mismo. */
    private fun delDispositivo(): LocationManager? =
        ApplicationProvider.getApplicationContext<Context>().getSystemService(LocationManager::class.java)
            .takeIf { it !== gestor }

    @Implementation
    override fun isProviderEnabled(provider: String): Boolean =
        delDispositivo()?.isProviderEnabled(provider) ?: super.isProviderEnabled(provider)

    @Implementation
    override fun getLastKnownLocation(provider: String): Location? =
        delDispositivo()?.getLastKnownLocation(provider) ?: super.getLastKnownLocation(provider)
}
