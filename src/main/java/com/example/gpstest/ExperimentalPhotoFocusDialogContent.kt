/*
 * Dims the whole screen with black at 52% opacity and centres the focused photo content on top.
 * The dismiss callback, the photo and the save-confirm flag are passed straight through unchanged.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class ExperimentalPhotoFocusDialogContent(
    private val onDismiss: () -> Unit,
    private val photo: DeskPhotoSpec,
    private val showSaveConfirm: MutableState<Boolean>
) {
@Composable
operator fun invoke() {
    BoxWithConstraints(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.52f)),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = false
    ) {
        // A fresh content object is built on each composition and invoked immediately, inside the
        // BoxWithConstraints scope.
        ExperimentalPhotoFocusContent(
            onDismiss,
            photo,
            showSaveConfirm
        )()
    }
}
}
