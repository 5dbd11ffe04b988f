/*
 * When collapsed with a photo selected, waits 260 ms, then clears the selection.
 */
package com.example.gpstest

import kotlinx.coroutines.delay

internal suspend fun clearSelectedPhotoAfterDelay(
    expanded: androidx.compose.runtime.MutableState<Boolean>,
    selectedPhoto: androidx.compose.runtime.MutableState<DeskPhotoSpec?>,
) {
    if (!expanded.value && selectedPhoto.value != null) {
        // State is not rechecked after the wait.
        delay(260)
        selectedPhoto.value = null
    }
}
