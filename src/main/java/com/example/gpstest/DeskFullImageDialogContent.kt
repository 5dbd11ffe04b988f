/*
 * Fills the dialog with a dark backdrop and centers the full-size image inside it, passing every
 * argument through unchanged, so the caller owns all the state.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import coil.request.ImageRequest

@Composable
internal fun DeskFullImageDialogContent(
    onDismiss: () -> Unit,
    photo: DeskPhotoSpec,
    showSaveConfirm: MutableState<Boolean>,
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
    originalImageModel: ImageRequest
) {
    // BoxWithConstraints supplies the maxHeight that DeskFullImageBoxContent uses to cap the image
    // height. The backdrop is black at 0.84 alpha, so it is mostly opaque.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.84f)),
        contentAlignment = Alignment.Center
    ) {
        DeskFullImageBoxContent(
            onDismiss = onDismiss,
            photo = photo,
            showSaveConfirm = showSaveConfirm,
            scale = scale,
            offset = offset,
            originalImageModel = originalImageModel
        )
    }
}
