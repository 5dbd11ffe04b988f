/*
 * Shows two left-aligned text buttons for the invite source dialog: one closes the dialog and
 * opens the image picker, the other only closes it.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
internal fun DeskHomeScreenInviteSourceButtons(
    pickInviteImageLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    showInviteSourceDialog: androidx.compose.runtime.MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        TextButton(
            onClick = {
                showInviteSourceDialog.value = false
                pickInviteImageLauncher.launch("image/*")
            }
        ) { Text("手动选择") }
        TextButton(
            onClick = { showInviteSourceDialog.value = false }
        ) { Text("取消") }
    }
}
