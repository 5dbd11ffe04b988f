/*
 * Renders the save text button of a save confirmation; a tap clears the shared showSaveConfirm
 * flag and then calls the supplied save callback.
 */
package com.example.gpstest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TimelineFullImageDialogConfirmButton(
    private val showSaveConfirm: MutableState<Boolean>,
    private val onLongPressSave: () -> Unit
) {
    @Composable
    operator fun invoke() {
        androidx.compose.material3.TextButton(
            onClick = {
                showSaveConfirm.value = false
                onLongPressSave()
            }
        ) {
            androidx.compose.material3.Text(
                text = "保存",
                fontFamily = com.example.gpstest.ui.theme.AppTypefaces.TimelineSans
            )
        }
    }
}
