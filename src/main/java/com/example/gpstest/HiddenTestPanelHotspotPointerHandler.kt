/*
 * Fires onLongPressComplete when a press stays down for five seconds; presses released or
 * cancelled sooner do nothing.
 */
package com.example.gpstest

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.withTimeoutOrNull

internal class HiddenTestPanelHotspotPointerHandler(
    private val onLongPressComplete: () -> Unit,
) {
    suspend operator fun invoke(pointerInputScope: PointerInputScope) {
        pointerInputScope.detectTapGestures(
            onPress = {
                // A null result means the press was still held after five seconds.
                val releasedBeforeTimeout: Boolean? =
                    withTimeoutOrNull(5000L) {
                        // A cancelled gesture returns false here, so it also ends before the
                        // timeout.
                        tryAwaitRelease()
                    }
                if (releasedBeforeTimeout == null) {
                    onLongPressComplete()
                    // Then waits for the press to end before returning.
                    tryAwaitRelease()
                }
            },
        )
    }
}
