/*
 * Renders a client sign-up form from the RegistroViewModel state flow. Once the state carries a
 * non-null registrado value, it shows a confirmation instead. Every edit copies the current form
 * with one property changed and passes it to viewModel.cambiar, so the screen keeps no form data
 * of its own. The flags emailInvalido, claveDebil, clavesDistintas and valido are only read from
 * the form to show errors and enable the button. Submitting calls registrar, and enviando then
 * disables the button and shows a spinner. Campo wraps a single-line text field and Selector wraps
 * a read-only dropdown that reports the chosen option's codigo.
 */
package com.weltaza.medisupply.mobile.ui.registro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.models.OpcionDto

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistroScreen(viewModel: RegistroViewModel, onVolver: () -> Unit) {
    // collectAsState recomposes the screen on every new state. The lambdas below capture the
    // formulario of the latest composition, so each copy starts from the values currently shown.
    val estado by viewModel.estado.collectAsState()
    val formulario = estado.formulario

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.registro_titulo)) },
                navigationIcon = {
                    IconButton(onClick = onVolver) {
                        // The auto-mirrored arrow flips in right-to-left layouts, and its
                        // description reuses the back label for accessibility.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.registro_volver),
                        )
                    }
                },
            )
        },
    ) { padding ->
        val registrado = estado.registrado
        // A non-null registrado replaces the whole form, so no field or error is visible after a
        // successful registration.
        if (registrado != null) {
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // registrado is passed as the format argument of the success string, and the test
                // tag lets UI tests detect the success state.
                Text(
                    text = stringResource(R.string.registro_exitoso, registrado),
                    modifier = Modifier.testTag("registro_exitoso"),
                    style = MaterialTheme.typography.titleMedium,
                )
                // Reuses onVolver, so this button and the top bar arrow lead to the same place.
                Button(onClick = onVolver, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.registro_volver))
                }
            }
        } else {
            // padding(padding) comes before verticalScroll so the scrolling area starts below the
            // top bar. Scrolling keeps every field reachable on short screens or with the keyboard
            // open.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Campo(stringResource(R.string.registro_nombre), formulario.nombre, "registro_nombre") {
                    // Each keystroke sends a full new form built by copy. For example, typing "A"
                    // into an empty name yields formulario.copy(nombre = "A").
                    viewModel.cambiar(formulario.copy(nombre = it))
                }
                // The selector stores the chosen option's codigo in the form, not its display
                // name, and shows the name by looking the code up in estado.paises.
                Selector(
                    etiqueta = stringResource(R.string.registro_pais),
                    opciones = estado.paises,
                    elegido = formulario.paisCodigo,
                    tag = "registro_pais",
                ) { viewModel.cambiar(formulario.copy(paisCodigo = it)) }
                Campo(
                    stringResource(R.string.registro_identificacion),
                    formulario.identificacion,
                    "registro_identificacion",
                ) {
                    viewModel.cambiar(formulario.copy(identificacion = it))
                }
                Selector(
                    etiqueta = stringResource(R.string.registro_tipo),
                    opciones = estado.tipos,
                    elegido = formulario.tipoClienteCodigo,
                    tag = "registro_tipo",
                ) { viewModel.cambiar(formulario.copy(tipoClienteCodigo = it)) }
                Campo(stringResource(R.string.registro_responsable), formulario.responsable, "registro_responsable") {
                    viewModel.cambiar(formulario.copy(responsable = it))
                }
                // The supporting error text appears only when emailInvalido is true. Passing null
                // leaves the field out of its error state.
                Campo(
                    etiqueta = stringResource(R.string.registro_email),
                    valor = formulario.email,
                    tag = "registro_email",
                    teclado = KeyboardType.Email,
                    error =
                        if (formulario.emailInvalido) {
                            stringResource(R.string.registro_email_invalido)
                        } else {
                            null
                        },
                ) {
                    viewModel.cambiar(formulario.copy(email = it))
                }
                // clave = true masks the input and forces a password keyboard, whatever teclado
                // would otherwise be.
                Campo(
                    etiqueta = stringResource(R.string.clave_nueva),
                    valor = formulario.clave,
                    tag = "registro_clave",
                    clave = true,
                    error =
                        if (formulario.claveDebil) {
                            stringResource(R.string.error_clave_debil)
                        } else {
                            null
                        },
                ) {
                    viewModel.cambiar(formulario.copy(clave = it))
                }
                // clavesDistintas comes from the form, so this field only shows the mismatch that
                // the state has already computed.
                Campo(
                    etiqueta = stringResource(R.string.clave_confirmacion),
                    valor = formulario.confirmacion,
                    tag = "registro_confirmacion",
                    clave = true,
                    error =
                        if (formulario.clavesDistintas) {
                            stringResource(R.string.error_claves_distintas)
                        } else {
                            null
                        },
                ) {
                    viewModel.cambiar(formulario.copy(confirmacion = it))
                }

                // errorResId is a string resource id. It is rendered only when non-null and sits
                // just above the submit button.
                estado.errorResId?.let { recurso ->
                    Text(
                        text = stringResource(recurso),
                        modifier = Modifier.testTag("registro_error"),
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                // The button is enabled only while the form is valid and no request is in flight,
                // so a second tap cannot send a duplicate registration.
                Button(
                    onClick = viewModel::registrar,
                    modifier = Modifier.fillMaxWidth().testTag("registrarse"),
                    enabled = formulario.valido && !estado.enviando,
                ) {
                    // While sending, the spinner replaces the label inside the (disabled) button.
                    if (estado.enviando) {
                        CircularProgressIndicator(modifier = Modifier.padding(2.dp))
                    } else {
                        Text(text = stringResource(R.string.register_button))
                    }
                }
            }
        }
    }
}

/**
 * Single-line outlined field whose error state, supporting text and masking all derive from its
 * parameters.
 */
@Composable
private fun Campo(
    etiqueta: String,
    valor: String,
    tag: String,
    teclado: KeyboardType = KeyboardType.Text,
    clave: Boolean = false,
    error: String? = null,
    onCambio: (String) -> Unit,
) {
    // isError and supportingText both follow error, so a field shows a message exactly when it is
    // marked as an error. When clave is true, KeyboardType.Password overrides teclado.
    OutlinedTextField(
        value = valor,
        onValueChange = onCambio,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(etiqueta) },
        isError = error != null,
        visualTransformation = if (clave) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (clave) KeyboardType.Password else teclado),
        supportingText = error?.let { mensaje -> { Text(mensaje) } },
        singleLine = true,
    )
}

@Composable
private fun Selector(
    etiqueta: String,
    opciones: List<OpcionDto>,
    elegido: String,
    tag: String,
    onElegir: (String) -> Unit,
) {
    // The open or closed state is local to this composable and survives recomposition through
    // remember. It is never sent to the view model.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxWidth()) {
        // Shows the name of the option whose codigo equals elegido. If no option matches, for
        // instance before the options list arrives, the field shows nothing. onValueChange is a
        // no-op because the field is read-only.
        OutlinedTextField(
            value = opciones.firstOrNull { it.codigo == elegido }?.nombre.orEmpty(),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().testTag(tag),
            readOnly = true,
            label = { Text(etiqueta) },
            trailingIcon = {
                IconButton(onClick = { expanded = true }, modifier = Modifier.testTag("${tag}_abrir")) {
                    // The icon's content description reuses the field label, so the open control
                    // is announced with the field's name.
                    Icon(Icons.Default.ArrowDropDown, contentDescription = etiqueta)
                }
            },
        )
        // The menu closes either on an outside dismissal or right after an option is picked.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each item reports its codigo through onElegir and then collapses the menu. The form
            // update happens in the caller's lambda.
            opciones.forEach { opcion ->
                DropdownMenuItem(
                    text = { Text(opcion.nombre) },
                    onClick = { onElegir(opcion.codigo); expanded = false },
                )
            }
        }
    }
}
