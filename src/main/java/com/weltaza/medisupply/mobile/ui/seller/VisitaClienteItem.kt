/*
 * One row of the visits in a client's detail: the date and start time of the visit, with its
 * status label below.
 */
package com.weltaza.medisupply.mobile.ui.seller

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weltaza.medisupply.mobile.data.models.VisitaClienteDto

/** Fila de una visita del cliente: fecha y hora, y su estado. */
@Composable
fun VisitaClienteItem(visita: VisitaClienteDto) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .testTag("visita_cliente_${visita.id}"),
    ) {
        Text("${visita.fecha} · ${visita.horaInicio}", style = MaterialTheme.typography.bodyLarge)
        Text(
            stringResource(AgendaVisitas.estadoResId(visita.estadoCodigo)),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    HorizontalDivider()
}
