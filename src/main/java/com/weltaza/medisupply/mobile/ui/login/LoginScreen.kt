/*
 * Renders the login flow from the LoginViewModel state: the email and password form (with the
 * error or the spinner of the current attempt, the way to registration, the language and dark-mode
 * choices and the version line), the TOTP step and the new-password step. A Success state is
 * handed once to the seller's or the client's callback, as its destination says.
 */
package com.weltaza.medisupply.mobile.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.components.AjustesDeApariencia
import com.weltaza.medisupply.mobile.ui.components.LineaDeVersiones

/**
 * Pantalla de inicio de sesión. El idioma elegido sale por [onSelectLanguage] y el modo oscuro por
 * [onToggleDarkMode]; [onRegister] abre el registro de un cliente nuevo.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onSelectLanguage: (String) -> Unit,
    onLoginSellerSuccess: () -> Unit,
    onLoginClientSuccess: () -> Unit,
    onRegister: () -> Unit,
    isDarkMode: Boolean,
    onToggleDarkMode: (Boolean) -> Unit,
) {
    val estado by viewModel.loginState.collectAsState()

    // Keyed on the state, so each Success reaches its callback once and recompositions do not
    // navigate again.
    LaunchedEffect(estado) {
        val exito = estado as? LoginState.Success ?: return@LaunchedEffect
        if (exito.destination == "seller_home") onLoginSellerSuccess() else onLoginClientSuccess()
    }

    when (val paso = estado) {
        is LoginState.PideCodigo -> SegundoFactorScreen(paso, viewModel::enviarCodigo, viewModel::volverALaClave)
        is LoginState.PideClaveNueva -> ClaveNuevaScreen(paso, viewModel::cambiarClave, viewModel::volverALaClave)
        else -> FormularioDeEntrada(paso, viewModel::login, onSelectLanguage, onRegister, isDarkMode, onToggleDarkMode)
    }
}

/** Formulario de correo y clave con los ajustes de idioma y tema debajo. */
@Composable
private fun FormularioDeEntrada(
    estado: LoginState,
    onEntrar: (email: String, clave: String) -> Unit,
    onSelectLanguage: (String) -> Unit,
    onRegister: () -> Unit,
    isDarkMode: Boolean,
    onToggleDarkMode: (Boolean) -> Unit,
) {
    var email by rememberSaveable { mutableStateOf("") }
    var clave by rememberSaveable { mutableStateOf("") }
    val cargando = estado is LoginState.Loading

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.app_name),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.headlineMedium,
        )
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth().testTag("login_email"),
            placeholder = LoginScreenPiezas.usernamePlaceholder,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        OutlinedTextField(
            value = clave,
            onValueChange = { clave = it },
            modifier = Modifier.fillMaxWidth().testTag("login_clave"),
            placeholder = LoginScreenPiezas.passwordPlaceholder,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        if (estado is LoginState.Error) {
            Text(
                text = stringResource(estado.mensajeResId),
                modifier = Modifier.testTag("login_error"),
                color = MaterialTheme.colorScheme.error,
            )
        }
        // While a login is in flight the spinner replaces the label and the button stays disabled,
        // so the same credentials are not sent twice.
        Button(
            onClick = { onEntrar(email, clave) },
            modifier = Modifier.fillMaxWidth().testTag("login_entrar"),
            enabled = !cargando && email.isNotBlank() && clave.isNotEmpty(),
        ) {
            if (cargando) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            else LoginScreenPiezas.loginButtonContent(this)
        }
        TextButton(onClick = onRegister, modifier = Modifier.testTag("login_registro")) {
            Text(text = stringResource(R.string.register_button))
        }
        // The language shown as chosen is the one the screen is rendered in.
        AjustesDeApariencia(
            idioma = LocalConfiguration.current.locales[0].language,
            modoOscuro = isDarkMode,
            onIdioma = onSelectLanguage,
            onModoOscuro = onToggleDarkMode,
        )
        LineaDeVersiones(modifier = Modifier.fillMaxWidth())
    }
}
