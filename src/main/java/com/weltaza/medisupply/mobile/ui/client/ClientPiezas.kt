package com.weltaza.medisupply.mobile.ui.client

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weltaza.medisupply.mobile.R
import com.weltaza.medisupply.mobile.ui.components.OrderListItem

/**
 * Row of the client orders list for the given index.
 */
internal val orderListItemContent: @Composable LazyItemScope.(Int) -> Unit =
    { index: Int ->
        OrderListItem(
            title = stringResource(R.string.nav_orders).dropLast(1) + " ${index + 1}",
            supportLine = "Supporting line text lorem ipsum dolor sit amet, consectetur.",
        )
    }

/**
 * Bottom bar of the client orders screen.
 */
internal val clientBottomBarContent: @Composable () -> Unit =
    {
        ClientBottomNavigationBar()
    }

/**
 * Items of the client bottom navigation bar, with orders selected.
 */
internal val clientNavigationBarItems: @Composable RowScope.() -> Unit =
    {
        NavigationBarItem(
            selected = false,
            onClick = { /* Visitas */ },
            icon = {
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = stringResource(R.string.nav_visits),
                )
            },
            label = { Text(stringResource(R.string.nav_visits)) }
        )
        NavigationBarItem(
            selected = true,
            onClick = { /* Pedidos */ },
            icon = {
                Icon(
                    imageVector = Icons.Default.ShoppingCart,
                    contentDescription = stringResource(R.string.nav_orders),
                )
            },
            label = { Text(stringResource(R.string.nav_orders)) },
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                selectedIconColor = MaterialTheme.colorScheme.onPrimaryContainer,
                selectedTextColor = MaterialTheme.colorScheme.onPrimaryContainer
            )
        )
    }
