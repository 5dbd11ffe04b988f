/*
 * Draws an outlined button that closes the start-record confirmation by setting its flag to false.
 * The button label comes from a shared composable lambda.
 */
package com.example.gpstest

import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember

@Composable
fun DismissTodayRecordConfirmButton(
    showTodayRecordConfirm: MutableState<Boolean>
) {
    // Keying remember on the state object keeps one click handler across recompositions, and
    // builds a new one only when a different state object is passed.
    val handleDismissClick = remember(showTodayRecordConfirm) {
        {
            setShowTodayRecordConfirm(showTodayRecordConfirm, false)
        }
    }

    OutlinedButton(onClick = handleDismissClick) {
        `ComposableSingletons$MainActivityKt`.lambda_39(this, currentComposer, 0)
    }
}
