package com.example.gpstest

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun InvitePointConfirmDialog(
    showInvitePointConfirm: MutableState<Boolean>,
) {
    // Cancel only hides the prompt; no points are spent here.
    TextButton(onClick = { showInvitePointConfirm.value = false }) {}
}
