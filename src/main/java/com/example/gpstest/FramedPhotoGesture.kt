/*
 * Maps taps and long presses in the given pointer scope onto the optional onClick and onLongPress
 * callbacks; when a callback is null, that gesture is recognized but does nothing.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class FramedPhotoGesture(
    private val onLongPress: (() -> Unit)?,
    private val onClick: (() -> Unit)?
) {
    suspend fun detect(scope: PointerInputScope) {
        scope.detectTapGestures(
            onLongPress = { onLongPress?.invoke() },
            onTap = { onClick?.invoke() }
        )
    }
}
