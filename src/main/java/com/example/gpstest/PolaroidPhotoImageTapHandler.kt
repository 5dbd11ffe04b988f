/*
 * Runs onImageClick on each tap detected in the given pointer input scope; invoke suspends as long
 * as detection runs.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PolaroidPhotoImageTapHandler(
    private val onImageClick: () -> Unit,
) {
    suspend operator fun invoke(pointerInputScope: PointerInputScope) {
        pointerInputScope.detectTapGestures(
            onTap = {
                onImageClick()
            },
        )
    }
}
