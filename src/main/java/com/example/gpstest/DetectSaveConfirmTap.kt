/*
 * Watches taps on the pointer scope. A long press passes true to setSaveConfirm for
 * showSaveConfirm, and a plain tap does nothing.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectSaveConfirmTap(showSaveConfirm: MutableState<Boolean>) {
    detectTapGestures(
        onLongPress = { setSaveConfirm(showSaveConfirm, true) },
        onTap = { },
    )
}
