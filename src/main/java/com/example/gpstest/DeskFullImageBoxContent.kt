/*
 * Shows one photo full-width over a tap-to-dismiss layer and lets it be zoomed, panned and
 * long-pressed, with all transform and confirm state held by the caller. Two pointer handlers
 * write into the shared scale, offset and showSaveConfirm states, and the graphics layer reads
 * scale and offset back to draw the image.
 */
package com.example.gpstest

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
internal fun BoxWithConstraintsScope.DeskFullImageBoxContent(
    onDismiss: () -> Unit,
    photo: DeskPhotoSpec,
    showSaveConfirm: MutableState<Boolean>,
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
    originalImageModel: ImageRequest
) {
    // Declared before the image so it sits underneath it, so any tap that misses the image lands
    // here and dismisses.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onDismiss)
    )

    // Height is capped at 88% of the available height, e.g. 704dp when maxHeight is 800dp. Keying
    // both gesture handlers on photo.imageUrl restarts them when the photo changes.
    AsyncImage(
        model = originalImageModel,
        contentDescription = photo.caption,
        modifier = Modifier
            .fillMaxWidth(0.98f)
            .heightIn(max = deskSafeNonNegative(maxHeight * 0.88f))
            // Consumes taps on the image so they don't reach the dismiss layer behind it.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            )
            .pointerInput(photo.imageUrl, remember(showSaveConfirm) { deskFullImageSaveConfirmGesture(showSaveConfirm) })
            .pointerInput(photo.imageUrl, remember(scale, offset) { deskFullImageZoomGesture(scale, offset) })
            .graphicsLayer {
                // The transform is applied at draw time, so zooming and panning don't change the
                // image's layout size.
                scaleX = scale.value
                scaleY = scale.value
                translationX = offset.value.x
                translationY = offset.value.y
            },
        contentScale = ContentScale.Fit
    )
}
