/*
 * Cancel button for the save prompt: pressing it only clears showSaveConfirm, and the click lambda
 * is remembered per state object so it stays the same across recompositions.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun DeskFullImageCancelButton(
    showSaveConfirm: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    TextButton(
        onClick = remember(showSaveConfirm) {
            {
                showSaveConfirm.value = false
            }
        },
        content = content
    )
}
