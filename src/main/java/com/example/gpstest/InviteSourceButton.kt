/*
 * Confirm button that swaps dialogs: it closes the invite point confirmation and opens the invite
 * source dialog, both through shared state flags.
 */
package com.example.gpstest

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun InviteSourceButton(
    showInvitePointConfirm: MutableState<Boolean>,
    showInviteSourceDialog: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            showInvitePointConfirm.value = false
            showInviteSourceDialog.value = true
        },
    ) { Text("确认使用") }
}
