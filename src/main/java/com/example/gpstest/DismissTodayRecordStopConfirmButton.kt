/*
 * Draws an outlined button that closes the stop-record confirmation by setting its flag to false.
 * It works the same way as the start-record dismiss button.
 */
package com.example.gpstest

import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember

@Composable
fun DismissTodayRecordStopConfirmButton(
    showTodayRecordStopConfirm: MutableState<Boolean>
) {
    // Keyed on the state object, so the handler stays the same across recompositions unless a
    // different flag holder is passed in.
    val handleDismissClick = remember(showTodayRecordStopConfirm) {
        {
            setShowTodayRecordStopConfirm(showTodayRecordStopConfirm, false)
        }
    }

    OutlinedButton(onClick = handleDismissClick) {
        `ComposableSingletons$MainActivityKt`.lambda_43(this, currentComposer, 0)
    }
}
