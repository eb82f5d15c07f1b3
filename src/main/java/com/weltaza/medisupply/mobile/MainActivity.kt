package com.weltaza.medisupply.mobile

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.weltaza.medisupply.mobile.data.local.AppPreferences
import com.weltaza.medisupply.mobile.data.local.TokenManager
import com.weltaza.medisupply.mobile.data.network.ApiClient
import com.weltaza.medisupply.mobile.ui.client.ClientOrdersScreen
import com.weltaza.medisupply.mobile.ui.login.LoginScreen
import com.weltaza.medisupply.mobile.ui.login.LoginViewModel
import com.weltaza.medisupply.mobile.ui.seller.SellerOrdersScreen
import com.weltaza.medisupply.mobile.ui.settings.SettingsScreen
import com.weltaza.medisupply.mobile.ui.theme.MobileTheme
import java.util.Locale

class MainActivity : ComponentActivity() {

    // En API 37 o superior se pide al arrancar el permiso ACCESS_LOCAL_NETWORK,
    // solo si el manifiesto lo declara y aún no está concedido.
    private val pedirRedLocal = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* el resultado no se usa */ }

    private fun pedirRedLocalSiSeDeclara() {
        // The permission and the flags overload of getPackageInfo are only used from API 37
        // upward, so older versions skip the whole check.
        if (Build.VERSION.SDK_INT >= 37) {
            val declarados = packageManager
                .getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
                .requestedPermissions.orEmpty()
            // Launching a request for a permission the manifest does not declare would not prompt
            // the user, so the declared list is checked first.
            if ("android.permission.ACCESS_LOCAL_NETWORK" in declarados &&
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_LOCAL_NETWORK")
                != PackageManager.PERMISSION_GRANTED
            ) {
                pedirRedLocal.launch("android.permission.ACCESS_LOCAL_NETWORK")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // This is called before setContent; the result is ignored, so the screens never wait for
        // the user's answer.
        pedirRedLocalSiSeDeclara()

        // tokenManager is shared by login, the API client and logout, so clearing it on logout
        // affects every later request.
        val tokenManager = TokenManager(applicationContext)
        // Construido una sola vez y compartido por todas las pantallas.
        val apiClient = ApiClient(tokenManager)
        // The preferences expose the saved language as a state value; its current value is pushed
        // to apiClient before any screen can send a request.
        val appPreferences = AppPreferences(applicationContext)

        // Sincronizar idioma guardado con el cliente al iniciar
        apiClient.setCurrentLanguage(appPreferences.getLanguage().value)

        setContent {
            val isDarkMode by appPreferences.isDarkMode().collectAsState()
            val language by appPreferences.getLanguage().collectAsState()

            // Aplicar idioma globalmente
            val locale = Locale(language)
            // Locale.setDefault changes the process-wide default on every recomposition triggered
            // by a language change, so code outside Compose that formats with the default locale
            // also follows the saved language.
            Locale.setDefault(locale)
            val config = Configuration(LocalConfiguration.current)
            config.setLocale(locale)
            val context = LocalContext.current
            // Strings resolved through LocalContext use this context, so screens pick up the
            // chosen locale without recreating the activity.
            val configuration = context.createConfigurationContext(config)

            // Both locals are overridden so that resources and configuration reads inside the tree
            // agree on the same locale.
            CompositionLocalProvider(LocalContext provides configuration, LocalConfiguration provides config) {
                MobileTheme(darkTheme = isDarkMode, dynamicColor = false) {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        val navController = rememberNavController()

                        // The app always starts at "login", whether or not a token is already
                        // stored.
                        NavHost(navController = navController, startDestination = "login") {
                            composable("login") {
                                // The factory lets LoginViewModel receive the shared apiClient and
                                // tokenManager; the cast is unchecked because the factory ignores
                                // modelClass and always builds a LoginViewModel.
                                val viewModel: LoginViewModel = viewModel(factory = object : ViewModelProvider.Factory {
                                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                        @Suppress("UNCHECKED_CAST")
                                        return LoginViewModel(apiClient, tokenManager) as T
                                    }
                                })

                                // Changing the language saves it and also updates apiClient, so
                                // later requests use the new language without a restart.
                                LoginScreen(
                                    viewModel = viewModel,
                                    onSelectLanguage = { lang ->
                                        appPreferences.setLanguage(lang)
                                        apiClient.setCurrentLanguage(lang)
                                    },
                                    onLoginSellerSuccess = {
                                        navController.navigate("seller_home") {
                                            // Removing "login" from the stack means Back from the
                                            // seller home leaves the app instead of returning to
                                            // the login form.
                                            popUpTo("login") { inclusive = true }
                                        }
                                    },
                                    onLoginClientSuccess = {
                                        navController.navigate("client_home") {
                                            // Same as the seller route: login is dropped so Back
                                            // does not reopen it after a successful client login.
                                            popUpTo("login") { inclusive = true }
                                        }
                                    },
                                    isDarkMode = isDarkMode,
                                    onToggleDarkMode = { appPreferences.setDarkMode(it) }
                                )
                            }

                            composable("seller_home") {
                                SellerOrdersScreen(
                                    onOpenSettings = {
                                        navController.navigate("settings")
                                    }
                                )
                            }

                            composable("client_home") {
                                ClientOrdersScreen(
                                    onOpenSettings = {
                                        navController.navigate("settings")
                                    }
                                )
                            }

                            composable("settings") {
                                // The settings route collects the preferences itself, so the
                                // toggles reflect a change as soon as it is saved.
                                val currentLang by appPreferences.getLanguage().collectAsState()
                                val darkMode by appPreferences.isDarkMode().collectAsState()

                                SettingsScreen(
                                    selectedLanguage = currentLang,
                                    isDarkMode = darkMode,
                                    onSelectLanguage = { lang ->
                                        appPreferences.setLanguage(lang)
                                        apiClient.setCurrentLanguage(lang)
                                    },
                                    onToggleDarkMode = { appPreferences.setDarkMode(it) },
                                    onLogout = {
                                        tokenManager.clearToken()
                                        navController.navigate("login") {
                                            // popUpTo(0) clears the whole back stack, so after
                                            // logout Back cannot return to a screen that needed
                                            // the cleared token.
                                            popUpTo(0) { inclusive = true }
                                        }
                                    },
                                    onBack = {
                                        navController.popBackStack()
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
