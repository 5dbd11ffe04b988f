/*
 * Renders a cancel text button for the stop-record confirmation; a tap only sets
 * showStopRecordConfirm to false, and no enabled value is passed.
 */
package com.example.gpstest

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CancelRecordButton(
    private val showStopRecordConfirm: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // With no keys, remember builds the click lambda once and reuses it across recompositions.
        TextButton(
            onClick =
                remember() {
                    {
                        showStopRecordConfirm.value = false
                    }
                },
            content = (cancelRecordLabel)
        )
    }
}
