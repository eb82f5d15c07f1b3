package com.weltaza.medisupply.mobile.ui.login

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.local.AlmacenDeToken
import com.weltaza.medisupply.mobile.data.models.ClaveNuevaDto
import com.weltaza.medisupply.mobile.data.models.CodigoDto
import com.weltaza.medisupply.mobile.data.models.LoginCredentialsDto
import com.weltaza.medisupply.mobile.data.models.LoginResponseDto
import com.weltaza.medisupply.mobile.data.network.AuthApiService

import java.io.IOException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

class LoginViewModel
    constructor(
        private val authApiService: AuthApiService,
        private val tokenManager: AlmacenDeToken,
    ) : ViewModel() {
        private val _loginState = MutableStateFlow<LoginState>(LoginState.Idle)
        val loginState: StateFlow<LoginState> = _loginState

        fun login(
            email: String,
            password: String,
        ) {
            _loginState.value = LoginState.Loading
            paso(rechazo = null) {
                authApiService.login(LoginCredentialsDto(email, password))
            }
        }

        /** Envía el código TOTP; un código rechazado deja el paso con su error. */
        fun enviarCodigo(codigo: String) {
            val pide = _loginState.value as? LoginState.PideCodigo ?: return
            _loginState.value = pide.copy(cargando = true, errorResId = null)
            paso(rechazo = pide.copy(errorResId = R.string.error_codigo_invalido)) {
                authApiService.codigo(CodigoDto(codigo))
            }
        }

        /** Envía la clave nueva; una clave que el backend juzga débil deja el paso con su error. */
        fun cambiarClave(clave: String) {
            val pide = _loginState.value as? LoginState.PideClaveNueva ?: return
            _loginState.value = pide.copy(cargando = true, errorResId = null)
            paso(rechazo = pide.copy(errorResId = R.string.error_clave_debil)) {
                authApiService.clave(ClaveNuevaDto(clave))
            }
        }

        /** Abandona el paso en curso y vuelve al formulario; el token a medias se descarta. */
        fun volverALaClave() {
            tokenManager.clearToken()
            _loginState.value = LoginState.Idle
        }

        /**
         * Ejecuta un paso del inicio de sesión y sigue con lo que pida la respuesta. Un 400 da
         * `rechazo` (el mismo paso con su error) cuando lo hay; cualquier otro fallo termina en
         * [LoginState.Error] sin token.
         */
        private fun paso(
            rechazo: LoginState?,
            llamada: suspend () -> LoginResponseDto,
        ) {
            viewModelScope.launch {
                try {
                    val response = llamada()
                    // The token is stored before the menu call, so that call can rely on it; every
                    // failure path below clears it again so a failed or rejected login leaves no
                    // token behind (a rejected code or password keeps the step's token for a retry).
                    tokenManager.saveToken(response.token)
                    when (response.siguiente) {
                        "codigo" -> _loginState.value = LoginState.PideCodigo(
                            registro = response.secreto?.let { secreto ->
                                response.otpauth?.let { RegistroAutenticador(secreto = secreto, otpauth = it) }
                            },
                        )
                        "clave_nueva" -> _loginState.value = LoginState.PideClaveNueva()
                        else -> entrar()
                    }
                } catch (e: HttpException) {
                    if (e.code() == 400 && rechazo != null) {
                        _loginState.value = rechazo
                        return@launch
                    }
                    Log.e("LoginViewModel", "HTTP Error al iniciar sesión: ${e.code()}", e)
                    val errorMessage =
                        when (e.code()) {
                            401 -> R.string.error_credentials
                            403 -> R.string.error_denied
                            else -> R.string.error_server
                        }
                    _loginState.value = LoginState.Error(errorMessage)
                    tokenManager.clearToken()
                } catch (e: IOException) {
                    Log.e("LoginViewModel", "Error de red al iniciar sesión", e)
                    _loginState.value = LoginState.Error(R.string.error_network)
                    tokenManager.clearToken()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("LoginViewModel", "Error desconocido al iniciar sesión", e)
                    _loginState.value = LoginState.Error(R.string.error_unknown)
                    tokenManager.clearToken()
                }
            }
        }

        /** Sesión completa: los menús de "mobile" deciden el inicio del vendedor o del cliente. */
        private suspend fun entrar() {
            // Obtener los menús activos
            val menus = authApiService.getMenu("mobile")
            // An empty menu list for "mobile" means the account has no role usable in this
            // app, so it is treated as a failed login, not a success.
            if (menus.isEmpty()) {
                // Elimina token y avisa
                tokenManager.clearToken()
                _loginState.value = LoginState.Error(R.string.error_wrong_role)
                return
            }

            // Revisa si es vendedor buscando por codigo o ruta
            val isSeller =
                menus.any {
                    // A single matching menu is enough; matching is case-insensitive, so
                    // "Ventas" or "/Seller" both route to the seller home.
                    it.codigo.contains("venta", ignoreCase = true) ||
                        it.ruta.contains("seller", ignoreCase = true)
                }
            if (isSeller) {
                _loginState.value = LoginState.Success(destination = "seller_home")
            } else {
                _loginState.value = LoginState.Success(destination = "client_home")
            }
        }
    }
