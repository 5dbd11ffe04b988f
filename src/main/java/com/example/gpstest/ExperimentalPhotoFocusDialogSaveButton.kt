/*
 * Renders a save text button that hides the confirmation and then runs the save callback it was
 * given.
 */
package com.example.gpstest

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ExperimentalPhotoFocusDialogSaveButton(
    private val showSaveConfirm: MutableState<Boolean>,
    private val onLongPressSave: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick =
                remember(showSaveConfirm, onLongPressSave) {
                    {
                        // Hiding the dialog comes first, so the flag is already false when
                        // onLongPressSave runs.
                        showSaveConfirm.value = false
                        onLongPressSave()
                    }
                },
            content = DeskButtonLabels.save,
        )
    }
}
