/*
 * Composable cancel button that only hides the invite mode dialog by setting its shared flag to
 * false.
 */
package com.example.gpstest

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DismissInviteModeButton(showInviteModeDialog: MutableState<Boolean>) {
    TextButton(onClick = { showInviteModeDialog.value = false }) { Text("取消") }
}
