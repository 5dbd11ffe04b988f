/*
 * Wraps app content in MaterialTheme, combining a light color scheme built from Color.kt with the
 * Typography from Type.kt.
 */
package com.example.gpstest.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed keep lightColorScheme defaults; each on-role is the color drawn over its
 * matching role.
 */
private val AppColorScheme = lightColorScheme(
    primary = AppBlueStrong,
    onPrimary = AppCard,
    secondary = AppBlue,
    onSecondary = AppCard,
    background = AppIvory,
    onBackground = AppText,
    surface = AppCard,
    onSurface = AppText
)

@Composable
fun GpsTestTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppColorScheme,
        typography = Typography,
        content = content
    )
}
