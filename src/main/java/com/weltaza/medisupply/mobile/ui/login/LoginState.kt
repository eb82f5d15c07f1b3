/*
 * Models the login flow as one value: the empty form, a request in flight, the home to open, an
 * error given by a string resource id, and the two further steps the backend may ask for (a TOTP
 * code, with the authenticator's enrolment data the first time, and a new password).
 */
package com.weltaza.medisupply.mobile.ui.login

import androidx.annotation.StringRes

/** Estado del inicio de sesión. */
sealed class LoginState {
    object Idle : LoginState()
    object Loading : LoginState()

    /** Sesión completa; `destination` es la ruta del inicio ("seller_home" o "client_home"). */
    data class Success(val destination: String) : LoginState()
    data class Error(@StringRes val mensajeResId: Int) : LoginState()

    /** Falta el código TOTP; `registro` no es nulo cuando la cuenta aún no tiene autenticador. */
    data class PideCodigo(
        val registro: RegistroAutenticador?,
        val cargando: Boolean = false,
        @StringRes val errorResId: Int? = null,
    ) : LoginState()

    /** La cuenta debe definir una clave nueva antes de entrar. */
    data class PideClaveNueva(
        val cargando: Boolean = false,
        @StringRes val errorResId: Int? = null,
    ) : LoginState()
}
