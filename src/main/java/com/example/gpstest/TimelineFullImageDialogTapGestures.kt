/*
 * A long press sets the save-confirmation flag to true, and short taps do nothing; this code never
 * resets the flag.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitSaveConfirmTapGestures(
    showSaveConfirm: MutableState<Boolean>
) {
    detectTapGestures(
        onLongPress = { showSaveConfirm.value = true },
        onTap = {}
    )
}
