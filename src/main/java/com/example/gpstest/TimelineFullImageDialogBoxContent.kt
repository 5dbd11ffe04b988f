/*
 * Draws the full-screen image viewer over a full-size backdrop that dismisses the dialog when
 * tapped. The image is capped in width and height, and the caller owns the scale, offset and
 * save-confirmation state. Gesture handlers write that state, and the graphics layer reads it back
 * when drawing.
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

internal class TimelineFullImageDialogBoxContent(
    private val onDismiss: () -> Unit,
    private val item: TimelinePhotoItem,
    private val showSaveConfirm: MutableState<Boolean>,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val originalImageModel: ImageRequest
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Declared before the image so it sits underneath; only taps outside the image reach it
        // and dismiss.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onDismiss)
        )
        // Caps the image at 88% of the available height, e.g. a 800.dp maximum gives 704.dp.
        val maxHeight = scope.maxHeight * 0.88f
        val safeHeight = maxHeight.safeNonNegative()
        val contentModifier = Modifier
            .fillMaxWidth(0.98f)
            .heightIn(max = safeHeight)
            // Consumes taps on the image so they don't reach the dismiss layer behind it.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { }
            .pointerInput(item.imageUrl) {
                // Restarts whenever item.imageUrl changes, because the URL is this pointerInput
                // key; a long press here only raises the save-confirmation flag.
                awaitSaveConfirmTapGestures(showSaveConfirm)
            }
            .pointerInput(item.imageUrl) {
                // Kept in a separate pointerInput from the tap detector, so tap and transform
                // detection each run in their own handler; it also restarts when the URL changes.
                awaitTransformGestures(scale, offset)
            }
            .graphicsLayer {
                // Scaling and translating in the draw layer changes how the image looks without
                // changing its measured size, so the layout and the dismiss backdrop stay where
                // they are.
                scaleX = scale.value
                scaleY = scale.value
                translationX = offset.value.x
                translationY = offset.value.y
            }

        // Fit keeps the whole image visible inside the capped bounds before any user zoom is
        // applied.
        AsyncImage(
            model = originalImageModel,
            contentDescription = item.storyTitle,
            modifier = contentModifier,
            contentScale = ContentScale.Fit
        )
    }
}
