/*
 * Applies pinch zoom and pan to the shared state, keeping the scale between 1x and 5x and snapping
 * the image back to center near its base size.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitTransformGestures(
    scale: MutableState<Float>,
    offset: MutableState<Offset>
) {
    detectTransformGestures { _, pan, zoom, _ ->
        val nextScale = (scale.value * zoom).coerceIn(1f, 5f)
        scale.value = nextScale
        // Recenter the image once it is back at (roughly) its original size.
        offset.value = if (nextScale <= 1.01f) {
            Offset.Zero
        } else {
            offset.value + pan
        }
    }
}
