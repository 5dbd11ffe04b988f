/*
 * Draws the confirm button of the start-record dialog. A click closes the dialog, runs the start
 * callback and then marks today's record active; the dismiss button also uses the setter defined
 * here.
 */
package com.example.gpstest

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember

@Composable
fun StartTrackingConfirmButton(
    showTodayRecordConfirm: MutableState<Boolean>,
    onStartTracking: () -> Unit,
    todayRecordActive: MutableState<Boolean>
) {
    val handleStartTracking = remember(showTodayRecordConfirm, onStartTracking, todayRecordActive) {
        {
            // The dialog flag is cleared before onStartTracking runs, so the dialog is hidden even
            // if the callback throws. The active flag is set only after the callback returns
            // normally.
            setShowTodayRecordConfirm(showTodayRecordConfirm, false)
            onStartTracking()
            setTodayRecordActive(todayRecordActive, true)
        }
    }

    Button(onClick = handleStartTracking) {
        `ComposableSingletons$MainActivityKt`.lambda_38(this, currentComposer, 0)
    }
}

fun setShowTodayRecordConfirm(showTodayRecordConfirm: MutableState<Boolean>, show: Boolean) {
    showTodayRecordConfirm.value = show
}
