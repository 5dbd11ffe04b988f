/*
 * Maps single taps on the home preview to two actions based only on horizontal position. The
 * tutorial band scales with layoutScale, while the tracking band is a fixed 224dp wide around the
 * center.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

// Taps in the band right of center open the tutorial; taps around the center toggle tracking.
internal suspend fun PointerInputScope.homePreviewTapGestures(
    layoutScale: Float,
    onOpenTutorial: () -> Unit,
    onToggleTracking: () -> Unit,
) {
    detectTapGestures { offset ->
        val width = size.width.toFloat()
        val centerX = width / 2f
        // The band edges are recomputed on every tap, so they follow the current size.
        val tutorialLeft = centerX + (120.dp * layoutScale).toPx()
        val tutorialRight = centerX + (184.dp * layoutScale).toPx()

        val trackLeft = centerX - 112.dp.toPx()
        val trackRight = centerX + 112.dp.toPx()

        when {
            // The tutorial band is checked first. With layoutScale 0.5 it spans 60–92dp right of
            // center, inside the tracking band, and takes priority; taps outside both bands do
            // nothing.
            offset.x >= tutorialLeft && offset.x <= tutorialRight -> onOpenTutorial()
            offset.x >= trackLeft && offset.x <= trackRight -> onToggleTracking()
        }
    }
}
