/*
 * Renders the two appearance choices shared by the login and settings screens: the language, as a
 * button naming the current one that opens the list of IDIOMAS, and the dark mode, as a switch.
 * Both only report the choice; the caller saves it.
 */
package com.weltaza.medisupply.mobile.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.weltaza.medisupply.mobile.R

/** Elección de idioma (código de [IDIOMAS]) y de modo oscuro. */
@Composable
fun AjustesDeApariencia(
    idioma: String,
    modoOscuro: Boolean,
    onIdioma: (String) -> Unit,
    onModoOscuro: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Whether the language menu is open is kept only here, as local UI state that the caller never
    // sees.
    var abierto by remember { mutableStateOf(false) }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The label takes weight 1f, so it fills the leftover width and pushes the language
            // button to the end of the row.
            Text(
                text = stringResource(R.string.settings_language),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onBackground,
            )
            Box {
                // Tapping the button only opens the menu; nothing is reported to the caller until
                // an item is picked.
                OutlinedButton(onClick = { abierto = true }, modifier = Modifier.testTag("idioma")) {
                    // The button names the idioma passed in, not a local choice, so its text
                    // changes only once the caller applies the new code.
                    Text(text = nombreDelIdioma(idioma))
                }
                // Dismissing the menu, for example by tapping outside it, closes it without
                // calling onIdioma.
                DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
                    // Each entry splits into the name shown and the code reported; an item first
                    // closes the menu and then reports its code, whose value also forms the test
                    // tag, so "es" gives "idioma_es".
                    IDIOMAS.forEach { (nombre, codigo) ->
                        DropdownMenuItem(
                            text = { Text(text = nombre) },
                            onClick = {
                                abierto = false
                                onIdioma(codigo)
                            },
                            modifier = Modifier.testTag("idioma_$codigo"),
                        )
                    }
                }
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.settings_dark_mode),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onBackground,
            )
            // The switch shows modoOscuro as given and only forwards the toggled value, so it
            // stays as it is until the caller passes the new value back.
            Switch(checked = modoOscuro, onCheckedChange = onModoOscuro, modifier = Modifier.testTag("modo_oscuro"))
        }
    }
}
