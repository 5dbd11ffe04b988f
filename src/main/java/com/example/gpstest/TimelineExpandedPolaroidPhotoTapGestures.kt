/*
 * Calls onImageClick on each tap in the pointer region, with no long-press or double-tap handling.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitTapGestures(
    onImageClick: () -> Unit
) {
    detectTapGestures(onTap = { onImageClick() })
}
