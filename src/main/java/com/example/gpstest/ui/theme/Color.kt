/*
 * Fixed palette of Compose colors; Theme.kt maps some of them into the Material color scheme.
 */
package com.example.gpstest.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB, so the leading FF makes every color fully opaque.
 */
val AppBlue = Color(0xFF1F3A5F)
val AppBlueStrong = Color(0xFF2C57A8)
val AppBlueTint = Color(0xFFDCE8FF)
val AppIvory = Color(0xFFF4F4EE)
val AppCard = Color(0xFFFFFFFF)
val AppSand = Color(0xFFE8E0D0)
val AppText = Color(0xFF201E1B)
val AppMuted = Color(0xFF6B655B)
val AppHealthy = Color(0xFFDDF3D8)
val AppWarning = Color(0xFFFFF0C7)
val AppError = Color(0xFFF7C938)
