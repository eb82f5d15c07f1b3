/*
 * Recovers a preferences store that can no longer be opened: a security or I/O failure deletes the
 * store by name and reopens it empty, so the caller gets no session instead of a crash. TokenManager
 * keeps the session token in such a store, encrypted with a key of the device's keystore.
 */
package com.weltaza.medisupply.mobile.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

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

/**
 * Guarda el token de la sesión cifrado ([EncryptedSharedPreferences], con una clave del almacén
 * de claves del dispositivo).
 *
 * Si el almacén ya no se puede descifrar, empieza sin sesión (ver [abrirOEmpezarDeNuevo]).
 */
class TokenManager(context: Context) : AlmacenDeToken {

    private val prefs: SharedPreferences = abrirOEmpezarDeNuevo(context, NOMBRE) {
        EncryptedSharedPreferences.create(
            context,
            NOMBRE,
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override fun getToken(): String? = prefs.getString(CLAVE_TOKEN, null)

    override fun saveToken(token: String) {
        prefs.edit().putString(CLAVE_TOKEN, token).apply()
    }

    override fun clearToken() {
        prefs.edit().remove(CLAVE_TOKEN).apply()
    }

    private companion object {
        const val NOMBRE = "sesion_cifrada"
        const val CLAVE_TOKEN = "token"
    }
}
