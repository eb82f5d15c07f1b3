package com.weltaza.medisupply.mobile.ui.login

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.local.TokenManager
import com.weltaza.medisupply.mobile.data.models.LoginCredentialsDto
import com.weltaza.medisupply.mobile.data.network.ApiClient

import java.io.IOException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

class LoginViewModel
    constructor(
        private val apiClient: ApiClient,
        private val tokenManager: TokenManager,
    ) : ViewModel() {
        private val _loginState = MutableStateFlow<LoginState>(LoginState.Idle)
        val loginState: StateFlow<LoginState> = _loginState

        fun setLanguage(languageCode: String) {
            // Takes effect on requests made after this call; a login already in flight is not
            // changed.
            apiClient.currentLanguage = languageCode
        }


        fun login(
            email: String,
            password: String,
        ) {
            viewModelScope.launch {
                _loginState.value = LoginState.Loading
                try {
                    val credentials = LoginCredentialsDto(email, password)
                    val response = apiClient.authApiService.login(credentials)
                    // The token is stored before the menu call, so that call can rely on it; every
                    // failure path below clears it again so a failed or rejected login leaves no
                    // token behind.
                    tokenManager.saveToken(response.token)
                    // Obtener los menús activos
                    val menus = apiClient.authApiService.getMenu("mobile")
                    // An empty menu list for "mobile" means the account has no role usable in this
                    // app, so it is treated as a failed login, not a success.
                    if (menus.isEmpty()) {
                        // Elimina token y avisa
                        tokenManager.clearToken()
                        _loginState.value = LoginState.Error(R.string.error_wrong_role)
                        return@launch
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
                } catch (e: HttpException) {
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
                } catch (e: Exception) {
                    Log.e("LoginViewModel", "Error desconocido al iniciar sesión", e)
                    _loginState.value = LoginState.Error(R.string.error_unknown)
                    tokenManager.clearToken()
                }
            }
        }
    }
