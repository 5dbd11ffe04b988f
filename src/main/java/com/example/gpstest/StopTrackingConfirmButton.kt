/*
 * Draws the confirm button of the stop-record dialog. A click closes the dialog, runs the stop
 * callback and then marks today's record inactive; the stop dismiss button also uses the setter
 * defined here.
 */
package com.example.gpstest

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember

@Composable
fun StopTrackingConfirmButton(
    showTodayRecordStopConfirm: MutableState<Boolean>,
    onStopTracking: () -> Unit,
    todayRecordActive: MutableState<Boolean>
) {
    val handleConfirmClick = remember(showTodayRecordStopConfirm, onStopTracking, todayRecordActive) {
        {
            // The dialog is hidden before onStopTracking runs. todayRecordActive becomes false
            // only if the callback returns without throwing, so a failed stop leaves the record
            // marked active.
            setShowTodayRecordStopConfirm(showTodayRecordStopConfirm, false)
            onStopTracking()
            setTodayRecordActive(todayRecordActive, false)
        }
    }

    Button(onClick = handleConfirmClick) {
        `ComposableSingletons$MainActivityKt`.lambda_42(this, currentComposer, 0)
    }
}

fun setShowTodayRecordStopConfirm(showTodayRecordStopConfirm: MutableState<Boolean>, show: Boolean) {
    showTodayRecordStopConfirm.value = show
}
