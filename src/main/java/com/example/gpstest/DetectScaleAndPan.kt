/*
 * Turns each pinch-and-drag frame into shared scale and offset state. The scale is clamped to 1–5,
 * and the pan is dropped near the original size.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 识别捏合缩放与拖拽移动，恢复到原尺寸时清零平移偏移。
 */
internal suspend fun PointerInputScope.detectScaleAndPan(
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
) {
    detectTransformGestures { _, pan, zoom, _ ->
        val nextScale = (readScale(scale) * zoom).coerceIn(1f, 5f)
        writeScale(scale, nextScale)
        // For example, a scale of 1.2 multiplied by a zoom of 0.84 gives 1.008, which is at or
        // below 1.01, so the offset resets to zero.
        writeOffset(offset, if (nextScale <= 1.01f) Offset.Zero else readOffset(offset) + pan)
    }
}
