/*
 * The app's palette: a clinical teal as the one primary colour of both schemes (dark enough for
 * white text on it, light enough to read on the dark surfaces), with cool greys for the light and
 * dark backgrounds, surfaces, secondary text and outlines.
 */
package com.weltaza.medisupply.mobile.ui.theme

import androidx.compose.ui.graphics.Color

/** Primario de ambos esquemas y su texto encima. */
val PrimaryColor = Color(0xFF00809A)
val onPrimaryColor = Color(0xFFFFFFFF)

/** Contenedores del primario en el esquema claro. */
val primaryLightColor = Color(0xFFB9E8F0)

/** Esquema oscuro. */
val backgroundDark = Color(0xFF0F1518)
val onBackgroundDark = Color(0xFFE1E8EC)
val surfaceDark = Color(0xFF1A2227)
val onSurfaceVariantDark = Color(0xFFAFC0C8)
val outlineDark = Color(0xFF3E4C54)

/** Esquema claro. */
val backgroundLight = Color(0xFFF3F7F9)
val onBackgroundLight = Color(0xFF1A2227)
val surfaceLight = Color(0xFFFFFFFF)
val onSurfaceVariantLight = Color(0xFF44545C)
val outlineLight = Color(0xFFB7C5CC)
