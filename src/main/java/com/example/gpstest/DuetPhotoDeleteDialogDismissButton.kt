/*
 * Draws an outlined cancel button that sets the shared pending-delete state back to null and
 * deletes nothing.
 */
package com.example.gpstest

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DuetPhotoDeleteDialogDismissButton(
    private val duetPhotoPendingDelete: MutableState<Pair<Int, String>?>,
) {
    @Composable
    operator fun invoke() {
    OutlinedButton(onClick = { duetPhotoPendingDelete.value = null }) { Text("取消") }
    }
}
