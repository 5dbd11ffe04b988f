/*
 * Renders a cancel text button that hides the save confirmation by clearing the shared
 * showSaveConfirm flag.
 */
package com.example.gpstest

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ExperimentalPhotoFocusDialogDismissButton(
    private val showSaveConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is remembered keyed on the state object, so recompositions reuse it.
        TextButton(
            onClick =
                remember(showSaveConfirm) {
                    {
                        showSaveConfirm.value = false
                    }
                },
            content = DeskButtonLabels.cancel,
        )
    }
}
