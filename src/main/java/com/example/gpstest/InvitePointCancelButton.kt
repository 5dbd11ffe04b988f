/*
 * Renders a cancel text button that closes the invite-point confirmation by setting the shared
 * showInvitePointConfirm flag to false.
 */
package com.example.gpstest

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun InvitePointCancelButton(
    showInvitePointConfirm: MutableState<Boolean>,
) {
    TextButton(onClick = { showInvitePointConfirm.value = false }) { Text("取消") }
}
