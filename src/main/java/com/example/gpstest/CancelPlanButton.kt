/*
 * Renders a cancel text button for the stop-plan confirmation; a tap only sets
 * showTodayRecordStopPlanConfirm to false.
 */
package com.example.gpstest

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CancelPlanButton(
    private val todayRecordPlanSaving: MutableState<Boolean>,
    private val showTodayRecordStopPlanConfirm: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // Reading the saving flag here makes the button recompose when it changes, so it is
        // disabled while a plan save is in flight (flag true).
        val enabled = !todayRecordPlanSaving.value
        TextButton(
            onClick = remember() { { showTodayRecordStopPlanConfirm.value = false } },
            enabled = enabled,
            content = (cancelPlanLabel)
        )
    }
}
