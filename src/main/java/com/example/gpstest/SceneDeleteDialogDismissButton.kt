/*
 * Holds the pending-delete state it shares with the delete dialog and, when invoked during
 * composition, draws an outlined cancel button that writes to that state.
 */
package com.example.gpstest

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SceneDeleteDialogDismissButton(
    private val scenePendingDelete: MutableState<UserScenePhoto?>,
) {
    @Composable
    operator fun invoke() {
    // Cancel just clears scenePendingDelete; no delete request is made.
    OutlinedButton(onClick = { scenePendingDelete.value = null }) { Text("取消") }
    }
}
