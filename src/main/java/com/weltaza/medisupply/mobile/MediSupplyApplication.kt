package com.weltaza.medisupply.mobile

import android.app.Application
import androidx.work.Configuration

/**
 * Aplicación: da a WorkManager su configuración para que se inicie cuando la cola de videos la
 * pide (no hay fusión de manifiestos que registre su inicializador).
 */
class MediSupplyApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
