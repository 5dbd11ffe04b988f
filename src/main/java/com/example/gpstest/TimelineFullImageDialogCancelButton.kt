/*
 * Renders the cancel text button of a save confirmation; a tap only sets the shared
 * showSaveConfirm flag to false, so no save runs.
 */
package com.example.gpstest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TimelineFullImageDialogCancelButton(
    private val showSaveConfirm: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        androidx.compose.material3.TextButton(onClick = { showSaveConfirm.value = false }) {
            androidx.compose.material3.Text(
                text = "取消",
                fontFamily = com.example.gpstest.ui.theme.AppTypefaces.TimelineSans
            )
        }
    }
}
