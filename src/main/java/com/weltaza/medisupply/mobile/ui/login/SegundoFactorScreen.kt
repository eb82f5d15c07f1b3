/*
 * Renders the TOTP step of the login flow as one centred card. Everything it shows comes from a
 * LoginState.PideCodigo value. Enrolment mode and plain code entry share one digit field, whose
 * text is local state and is handed out only through onCodigoEnviado. The caller owns the loading
 * and error state (cargando, errorResId) and must recompose with a new PideCodigo to change them.
 * onVolverALaClave leaves the step without submitting anything.
 */
package com.weltaza.medisupply.mobile.ui.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weltaza.medisupply.mobile.R

/**
 * Segundo factor (TOTP). En la primera vez (`registro` no-null) muestra el
 * secreto base32 + enlace `otpauth://` en texto plano para enrolarse. En
 * visitas posteriores solo pide escribir el código de 6 dígitos.
 */
@Composable
fun SegundoFactorScreen(
    estado: LoginState.PideCodigo,
    onCodigoEnviado: (String) -> Unit,
    onVolverALaClave: () -> Unit,
) {
    val registro = estado.registro
    // Keyed on registro, so the typed digits reset to empty only when registro changes (compared
    // with equals). They survive recompositions caused by cargando or errorResId changes, so a
    // rejected code stays in the field.
    var texto by remember(registro) { mutableStateOf("") }
    // Not keyed and only ever set to true here, so once shown, the warning stays for as long as
    // this composable remains in composition.
    var hayErrorApp by remember { mutableStateOf(false) }
    // Needed inside the click handler to launch the external app. Because FLAG_ACTIVITY_NEW_TASK
    // is added below, startActivity also works when this context is not an Activity.
    val context = LocalContext.current
    // Read once per composition so text and surfaces follow the current light or dark scheme. The
    // red error texts, the white button label and the card border are fixed colours and do not
    // follow it.
    val colores = MaterialTheme.colorScheme

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colores.background)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Fills the width left after the Box's 24dp horizontal padding. Its content is then inset
        // a further 32dp by the Column.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = colores.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            border = BorderStroke(1.dp, Color(0xFFE0E0E0)),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The same registro null check that picks the body below also picks the title, so
                // title and body always describe the same mode.
                Text(
                    text = stringResource(
                        if (registro != null) R.string.code_setup_title else R.string.code_title,
                    ),
                    color = colores.onSurface,
                    fontSize = 28.sp,
                )

                if (registro != null) {
                    Text(
                        text = stringResource(R.string.code_setup_help),
                        color = colores.onSurfaceVariant,
                        fontSize = 14.sp,
                    )
                    // DESTINO ENROLAMIENTO: enlace `otpauth://` para enrolarse en una app de autenticador.
                    OutlinedButton(
                        onClick = {
                            try {
                                // ACTION_VIEW on the parsed URI lets the system choose any
                                // installed app that handles the link's scheme. If no app does,
                                // startActivity throws ActivityNotFoundException, which the catch
                                // below turns into the warning flag.
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(registro.otpauth))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                )
                            } catch (e: ActivityNotFoundException) {
                                // No hay app que abra el enlace: se muestra un aviso.
                                hayErrorApp = true
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(text = stringResource(R.string.code_setup_open), color = colores.primary)
                    }
                    // Placed directly under the open button so the warning appears next to the
                    // action that failed.
                    if (hayErrorApp) {
                        Text(
                            text = stringResource(R.string.error_no_authenticator),
                            color = Color.Red,
                            fontSize = 14.sp,
                        )
                    }

                    // Caption for the manual path, used when the link cannot be opened or the user
                    // prefers typing the key.
                    Text(
                        text = stringResource(R.string.code_setup_key),
                        color = colores.onSurfaceVariant,
                        fontSize = 14.sp,
                    )
                    // Lets the user long-press and copy the secret. The monospace font keeps every
                    // character of the key the same width. The "secreto" tag lets UI tests find
                    // this text.
                    SelectionContainer {
                        // DESTINO ENROLAMIENTO (entrada manual): el secreto base32 para teclear o copiar en el
                        // autenticador.
                        Text(
                            text = registro.secreto,
                            modifier = Modifier.testTag("secreto"),
                            color = colores.onSurface,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                } else {
                    // Returning users see only this help line, because their enrolment already
                    // happened.
                    Text(
                        text = stringResource(R.string.code_help),
                        color = colores.onSurfaceVariant,
                        fontSize = 14.sp,
                    )
                }

                // DESTINO TOTP: el código de 6 dígitos que genera el autenticador.
                OutlinedTextField(
                    value = texto,
                    onValueChange = { texto = it.filter(Char::isDigit).take(6) },
                    modifier = Modifier.fillMaxWidth().testTag("codigo"),
                    label = { Text(text = stringResource(R.string.field_code)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )

                // errorResId is a string resource id supplied by the state; nothing is shown while
                // it is null. It appears under the field, next to the input it concerns.
                estado.errorResId?.let {
                    Text(text = stringResource(it), color = Color.Red, fontSize = 14.sp)
                }

                // Adds to the Column's 12dp spacing, giving 16dp before the action area.
                Spacer(Modifier.height(4.dp))
                // While cargando is true, a spinner replaces the submit button, so the same code
                // cannot be sent twice. The back button below stays usable.
                if (estado.cargando) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = colores.primary,
                    )
                } else {
                    // onValueChange keeps only digits and truncates the result to six characters.
                    // For example, pasting "12 34-567" becomes "1234567" and then "123456". That
                    // is exactly 6 characters, so the button becomes enabled; any shorter entry
                    // leaves it disabled.
                    Button(
                        onClick = { onCodigoEnviado(texto) },
                        modifier = Modifier.align(Alignment.CenterHorizontally).height(48.dp),
                        enabled = texto.length == 6,
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = colores.primary),
                    ) {
                        // Label colour is fixed white rather than onPrimary, so it relies on
                        // primary being dark enough.
                        Text(
                            text = stringResource(R.string.code_submit),
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }

                // Offered in both modes and during loading. It does not clear texto; only a change
                // of registro does that.
                TextButton(
                    onClick = onVolverALaClave,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                ) {
                    Text(text = stringResource(R.string.code_back), color = colores.primary)
                }
            }
        }
    }
}

/**
 * Preview del segundo factor en primera vez (con registro de autenticador).
 */
@Preview(showBackground = true)
@Composable
fun SegundoFactorRegistroPreview() {
    // Builds the state with only registro set, so the other PideCodigo fields take their declared
    // defaults. This renders enrolment mode, and both callbacks are no-ops.
    SegundoFactorScreen(
        estado = LoginState.PideCodigo(
            registro = RegistroAutenticador(
                secreto = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ",
                otpauth = "otpauth://totp/MediSupply%3Aventas3%40medisupply.example" +
                    "?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=MediSupply",
            ),
        ),
        onCodigoEnviado = {},
        onVolverALaClave = {},
    )
}
