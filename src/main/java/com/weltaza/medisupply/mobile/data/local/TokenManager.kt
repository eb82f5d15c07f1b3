/*
 * Recovers a preferences store that can no longer be opened: a security or I/O failure deletes the
 * store by name and reopens it empty, so the caller gets no session instead of a crash.
 */
package com.weltaza.medisupply.mobile.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.io.IOException
import java.security.GeneralSecurityException

/**
 * Abre un almacén de preferencias y, si el valor previo ya no se puede descifrar, empieza de
 * cero en vez de tumbar la app.
 *
 * Si la apertura lanza [GeneralSecurityException] o [IOException], se borra el almacén con ese
 * nombre y se vuelve a abrir vacío. Cualquier otra excepción se propaga.
 */
internal fun abrirOEmpezarDeNuevo(context: Context, nombre: String, abrir: () -> SharedPreferences): SharedPreferences {
    return try {
        abrir()
    } catch (e: Exception) {
        if (e !is GeneralSecurityException && e !is IOException) throw e
        Log.w("TokenManager", "$nombre no se pudo descifrar: se empieza sin sesion", e)
        context.deleteSharedPreferences(nombre)
        // This second open is unguarded, so a repeated failure reaches the caller.
        abrir()
    }
}
