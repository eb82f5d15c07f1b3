/*
 * Renders one row of an orders list: a headline and a supporting line. The client's list names
 * them title and supportLine, the seller's customerName and orderId; either pair fills the row.
 */
package com.weltaza.medisupply.mobile.ui.components

import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Fila de la lista de pedidos: título (o cliente) y línea de apoyo (o número de orden). */
@Composable
fun OrderListItem(
    title: String? = null,
    supportLine: String? = null,
    customerName: String? = null,
    orderId: String? = null,
) {
    ListItem(
        headlineContent = { Text(text = title ?: customerName.orEmpty()) },
        supportingContent = { Text(text = supportLine ?: orderId.orEmpty()) },
    )
}
