/*
 * Wraps app content in MaterialTheme, choosing the color scheme from the dark-mode flag and the
 * platform version. With dynamicColor set on API 31 (VERSION_CODES.S) or later, the scheme is
 * built from the system palette. Otherwise one of the two fixed schemes below is used.
 */
package com.weltaza.medisupply.mobile.ui.theme

import android.os.Build

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun MobileTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Both conditions must hold, so on API 30 dynamicColor=true still falls through to the
        // fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // Reached when dynamic color is off or unsupported.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        // Using custom typography defined in Type.kt
        content = content
    )
}

/**
 * Container and surface-variant roles reuse the primary and surface colors, so in dark mode they
 * look the same as their base roles.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryColor,
    onPrimary = onPrimaryColor,
    primaryContainer = PrimaryColor,
    onPrimaryContainer = onPrimaryColor,
    background = backgroundDark,
    onBackground = onBackgroundDark,
    surface = surfaceDark,
    onSurface = onBackgroundDark,
    surfaceVariant = surfaceDark,
    onSurfaceVariant = onSurfaceVariantDark,
    outline = outlineDark,
    outlineVariant = outlineDark
)

/**
 * Unlike dark mode, the primary container gets a separate color with PrimaryColor on it, and
 * surfaceVariant is opaque white.
 */
private val LightColorScheme = lightColorScheme(
    primary = PrimaryColor,
    onPrimary = onPrimaryColor,
    primaryContainer = primaryLightColor,
    onPrimaryContainer = PrimaryColor,
    background = backgroundLight,
    onBackground = onBackgroundLight,
    surface = surfaceLight,
    onSurface = onBackgroundLight,
    surfaceVariant = Color(0xFFFFFFFF),
    onSurfaceVariant = onSurfaceVariantLight,
    outline = outlineLight,
    outlineVariant = outlineLight
)
