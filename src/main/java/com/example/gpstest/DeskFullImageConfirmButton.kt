/*
 * Confirm button for the save prompt, wrapping the given content in a text button whose click both
 * closes the prompt and runs the save callback.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun DeskFullImageConfirmButton(
    showSaveConfirm: MutableState<Boolean>,
    onLongPressSave: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    TextButton(
        onClick = remember(showSaveConfirm, onLongPressSave) {
            {
                // The prompt is closed before the save callback runs.
                showSaveConfirm.value = false
                onLongPressSave()
            }
        },
        content = content
    )
}
