package com.example.gpstest

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.example.gpstest.home.HotspotConfig

@Composable
fun BoxWithConstraintsScope.HotspotBox(
    hotspot: HotspotConfig,
    onClick: () -> Unit
) {
    // A zero or negative size draws nothing, so there is no clickable area.
    if (hotspot.width <= 0f || hotspot.height <= 0f) return
    // Hotspot position and size are fractions of the container, clamped to 0..1.
    val width = maxWidth * hotspot.width.coerceIn(0f, 1f)
    val height = maxHeight * hotspot.height.coerceIn(0f, 1f)
    // For example, x = 0.25 in a 400dp-wide container puts the left edge at 100dp.
    val x = maxWidth * hotspot.x.coerceIn(0f, 1f)
    val y = maxHeight * hotspot.y.coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .offset {
                // The offset lambda works in pixels, so the Dp positions are rounded here.
                IntOffset(x.roundToPx(), y.roundToPx())
            }
            .size(width, height)
            .clickable(onClick = onClick)
    )
}

@Composable
internal fun HotspotOverlay(modifier: Modifier, hotspot: HotspotConfig, onClick: () -> Unit) {
    BoxWithConstraints(modifier = modifier) {
        HotspotBox(hotspot, onClick)
    }
}
