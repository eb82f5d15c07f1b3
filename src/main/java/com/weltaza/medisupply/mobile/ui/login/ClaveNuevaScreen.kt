/*
 * Renders the form that collects a new password and its confirmation, holding both fields as local
 * Compose state. On each recomposition it derives the error flags and whether saving is allowed
 * from those two strings. The screen never validates against the backend itself: it passes the
 * typed password to onClaveNueva and reflects the caller's LoginState.PideClaveNueva, showing its
 * error message and loading flag.
 */
package com.weltaza.medisupply.mobile.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.data.validacion.Validacion

/** Pantalla para definir una clave nueva con su confirmacion. */
@Composable
fun ClaveNuevaScreen(
    estado: LoginState.PideClaveNueva,
    onClaveNueva: (String) -> Unit,
    onVolverALaClave: () -> Unit,
) {
    // Plain remember keeps the typed text across recompositions but not across a configuration
    // change, so both fields start empty again then.
    var clave by remember { mutableStateOf("") }
    var confirmacion by remember { mutableStateOf("") }

    // The isNotEmpty guard keeps an untouched field from showing the weak-password error; for
    // example, "" gives false while any text failing claveValida gives true.
    val claveDebil = clave.isNotEmpty() && !Validacion.claveValida(clave)
    // The error only appears once the user starts typing the confirmation, so an empty
    // confirmation is never flagged even though it blocks saving.
    val claveDistinta = confirmacion.isNotEmpty() && clave != confirmacion
    // Unlike the two error flags, this check has no emptiness guard, so saving requires a valid
    // password and an exact match regardless of which fields were touched.
    val puedeGuardar = Validacion.claveValida(clave) && clave == confirmacion

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = stringResource(R.string.clave_nueva_titulo), style = MaterialTheme.typography.headlineSmall)
        Text(text = stringResource(R.string.clave_nueva_ayuda), style = MaterialTheme.typography.bodyMedium)

        OutlinedTextField(
            value = clave,
            onValueChange = { clave = it },
            modifier = Modifier.fillMaxWidth().testTag("clave_nueva"),
            label = { Text(stringResource(R.string.clave_nueva_campo)) },
            isError = claveDebil,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            supportingText = { if (claveDebil) Text(stringResource(R.string.error_clave_debil)) },
        )
        OutlinedTextField(
            value = confirmacion,
            onValueChange = { confirmacion = it },
            modifier = Modifier.fillMaxWidth().testTag("clave_confirmacion"),
            label = { Text(stringResource(R.string.clave_nueva_campo_confirmar)) },
            isError = claveDistinta,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            supportingText = { if (claveDistinta) Text(stringResource(R.string.error_claves_distintas)) },
        )
        // The error comes from the caller's state, not from local validation, and is shown only
        // while errorResId is non-null.
        estado.errorResId?.let { id ->
            Text(text = stringResource(id), color = MaterialTheme.colorScheme.error)
        }

        // Only the first field is sent, since the two fields must already be equal for the button
        // to be enabled.
        Button(
            onClick = { onClaveNueva(clave) },
            modifier = Modifier.fillMaxWidth().testTag("cambiar_clave"),
            enabled = puedeGuardar && !estado.cargando,
        ) {
            if (estado.cargando) CircularProgressIndicator(modifier = Modifier.padding(2.dp))
            else Text(stringResource(R.string.clave_nueva_boton))
        }
        TextButton(onClick = onVolverALaClave) { Text(stringResource(R.string.clave_nueva_volver)) }
    }
}
