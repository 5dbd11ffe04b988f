package com.example.gpstest

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun DismissTodayRecordStopConfirmButton(
    showTodayRecordStopConfirm: MutableState<Boolean>
) {
    // Cancelling hides the stop prompt without calling onStopTracking. The today-record flag keeps
    // its value.
    val handleDismissClick = remember(showTodayRecordStopConfirm) {
        {
            setShowTodayRecordStopConfirm(showTodayRecordStopConfirm, false)
        }
    }

    OutlinedButton(onClick = handleDismissClick) {
        Text("继续记录")
    }
}
