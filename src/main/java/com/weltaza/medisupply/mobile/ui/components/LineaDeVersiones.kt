/*
 * Shows one small, centered line of version data. The environment and mobile version come from
 * Versiones. The api and database versions come from a single VersionRemota lookup.
 */
package com.weltaza.medisupply.mobile.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.weltaza.medisupply.mobile.data.version.VersionApiDto
import com.weltaza.medisupply.mobile.data.version.VersionRemota
import com.weltaza.medisupply.mobile.data.version.Versiones

@Composable
fun LineaDeVersiones(modifier: Modifier = Modifier) {
    // Se consulta una vez la versión remota en segundo plano
    val remota by produceState<VersionApiDto?>(initialValue = null) {
        // This runs in a coroutine tied to the composition. Until it returns, remota is null, so
        // the api and database arguments below are null.
        value = VersionRemota.consultar()
    }
    Text(
        text = Versiones.linea(Versiones.entorno, Versiones.mobile, remota?.api, remota?.database),
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp,
        textAlign = TextAlign.Center,
    )
}
