/*
 * A text button that first hides the invite source dialog and then launches the photo capture with
 * a null input. The Bitmap comes back through the launcher's registered result callback.
 */
package com.example.gpstest

import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun TakeInvitePhotoButton(
    takeInvitePhotoLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    showInviteSourceDialog: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            showInviteSourceDialog.value = false
            takeInvitePhotoLauncher.launch(null)
        },
    ) { Text("拍照") }
}
