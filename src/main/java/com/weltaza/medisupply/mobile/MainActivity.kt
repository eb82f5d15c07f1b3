package com.weltaza.medisupply.mobile

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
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
import com.weltaza.medisupply.mobile.data.local.AppPreferences
import com.weltaza.medisupply.mobile.data.local.TokenManager
import com.weltaza.medisupply.mobile.data.network.ApiClient
import com.weltaza.medisupply.mobile.ui.client.EntregasCliente
import com.weltaza.medisupply.mobile.ui.pedidos.CarritoCliente
import com.weltaza.medisupply.mobile.ui.pedidos.PedidosVendedor
import com.weltaza.medisupply.mobile.ui.productos.CatalogoProductos
import com.weltaza.medisupply.mobile.ui.registro.RegistroCliente
import com.weltaza.medisupply.mobile.ui.seller.AgendaVisitas
import com.weltaza.medisupply.mobile.ui.seller.CarteraClientes
import com.weltaza.medisupply.mobile.ui.seller.ColaDeVideos
import com.weltaza.medisupply.mobile.ui.seller.RecomendacionesVisita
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
        apiClient.currentLanguage = appPreferences.getLanguage().value
        // Los colaboradores de las pantallas, construidos una sola vez sobre los servicios del cliente.
        val catalogo = CatalogoProductos(apiClient.productosApiService)
        val cartera = CarteraClientes(apiClient.clientesApiService)
        val agenda = AgendaVisitas(apiClient.visitasApiService)
        val pedidos = PedidosVendedor(apiClient.pedidosApiService)
        val carrito = CarritoCliente(apiClient.carritoApiService, catalogo)
        val entregas = EntregasCliente(apiClient.entregasApiService)
        val registro = RegistroCliente(apiClient.registroApiService)
        val videos = ColaDeVideos(applicationContext)
        val recomendaciones = RecomendacionesVisita(apiClient.recomendacionesApiService)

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
            val contextoConIdioma = context.createConfigurationContext(config)

            // Both locals are overridden so that resources and configuration reads inside the tree
            // agree on the same locale. That context is no activity, so the screens' result
            // launchers get this activity as their registry owner.
            CompositionLocalProvider(
                LocalContext provides contextoConIdioma,
                LocalConfiguration provides config,
                LocalActivityResultRegistryOwner provides this@MainActivity,
            ) {
                MobileTheme(darkTheme = isDarkMode, dynamicColor = false) {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        // The app always starts at "login", whether or not a token is already
                        // stored; MediSupplyNavHost holds every route of the app.
                        MediSupplyNavHost(
                            auth = apiClient.authApiService,
                            tokenManager = tokenManager,
                            registro = registro,
                            catalogo = catalogo,
                            cartera = cartera,
                            agenda = agenda,
                            pedidos = pedidos,
                            carrito = carrito,
                            entregas = entregas,
                            appPreferences = appPreferences,
                            // Changing the language saves it and also updates apiClient, so later
                            // requests use the new language without a restart.
                            onIdioma = { lang -> apiClient.currentLanguage = lang },
                            sesionTerminada = apiClient.sesionTerminada,
                            videos = videos,
                            recomendaciones = recomendaciones,
                        )
                    }
                }
            }
        }
    }
}
