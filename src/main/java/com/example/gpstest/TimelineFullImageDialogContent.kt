/*
 * Shows the full-image dialog as a full-size box that dims what lies behind it with mostly opaque
 * black and centers its child. Because it measures its own constraints, it passes its scope to
 * TimelineFullImageDialogBoxContent, which uses maxHeight to size the image. The callbacks and
 * state holders pass through unchanged.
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

internal class TimelineFullImageDialogContent(
    private val onDismiss: () -> Unit,
    private val item: TimelinePhotoItem,
    private val showSaveConfirm: MutableState<Boolean>,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val originalImageModel: ImageRequest
) {
    @Composable
    operator fun invoke() {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.84f)),
            contentAlignment = Alignment.Center
        ) {
            // This object is rebuilt on each recomposition and holds no state of its own, since
            // the scale, offset and save flag live in the MutableState objects passed in.
            TimelineFullImageDialogBoxContent(
                onDismiss = onDismiss,
                item = item,
                showSaveConfirm = showSaveConfirm,
                scale = scale,
                offset = offset,
                originalImageModel = originalImageModel
            ).invoke(this)
        }
    }
}
