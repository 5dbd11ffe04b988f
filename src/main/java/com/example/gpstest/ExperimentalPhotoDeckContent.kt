/*
 * Draws a stack of up to three framed photos with previous/next arrows, and animates a flip from
 * the leaving photo to the current one. The caller increments flipSerial for each flip. A float
 * animation chases that serial, and its fractional part since the previous serial drives every
 * offset, rotation, scale and alpha. When the animation finishes, onFlipSettled runs so the caller
 * can clear the leaving photo. The next photo sits behind, the current photo sits in the middle,
 * and the leaving photo is drawn on top.
 */
package com.example.gpstest

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

/**
 * flipDirection multiplies every horizontal offset and rotation, so its sign picks which way the
 * leaving photo flies out and which side the current photo comes in from.
 */
internal class ExperimentalPhotoDeckContent(
    private val flipSerial: Int,
    private val onFlipSettled: () -> Unit,
    private val leavingPhoto: DeskPhotoSpec?,
    private val nextPhoto: DeskPhotoSpec?,
    private val currentPhoto: DeskPhotoSpec?,
    private val flipDirection: Int,
    private val hasPrevious: Boolean,
    private val onPrevious: () -> Unit,
    private val hasNext: Boolean,
    private val onNext: () -> Unit,
    private val onPhotoClick: (DeskPhotoSpec) -> Unit
) {
@Composable
operator fun invoke(boxScope: BoxWithConstraintsScope) {
    with(boxScope) {
        // The animation target is the integer serial, so each increment starts a new 430 ms run
        // from wherever the value currently is. onFlipSettled fires only from the finish listener.
        val flipProgress by
            animateFloatAsState(
                targetValue = flipSerial.toFloat(),
                animationSpec = tween(durationMillis = 430, easing = FastOutSlowInEasing),
                label = "experimentalPhotoFlip",
                finishedListener = { _ -> onFlipSettled() }
            )
        // This keeps only the current step. With flipSerial 3 and flipProgress 2.5, the result is
        // 2.5 - 2 = 0.5. At serial 0 the baseline is clamped to 0, and a lag of more than one step
        // is clamped to 0 instead of going negative.
        val localFlipProgress = (flipProgress - (flipSerial - 1).coerceAtLeast(0)).coerceIn(0f, 1f)
        // With no leaving photo there is nothing to animate, so the current photo is pinned at
        // rest.
        val resolvedProgress = if (leavingPhoto == null) 1f else localFlipProgress
        if (nextPhoto != null) {
            ExperimentalFramedPhoto(
                photo = nextPhoto,
                focused = true,
                modifier =
                    Modifier
                        .fillMaxWidth(0.95f)
                        .align(Alignment.TopCenter)
                        .offset(x = 16.dp, y = -8.dp)
                        .graphicsLayer { rotationZ = 1.6f }
            )
        }
        // A click handler exists only when there is a current photo; a null photo gets no handler.
        val currentPhotoClick: (() -> Unit)? =
            currentPhoto?.let { photo -> { onPhotoClick(photo) } }
        // At progress 0 with direction 1, the current photo starts at x -18dp, y -8dp, rotation
        // -0.4° and scale 0.965. It settles at 0dp, -1.6° and scale 1 when progress reaches 1.
        ExperimentalFramedPhoto(
            photo = currentPhoto,
            focused = false,
            showQr = true,
            onClick = currentPhotoClick,
            modifier =
                Modifier
                    .fillMaxWidth(0.96f)
                    .align(Alignment.Center)
                    .offset(
                        x = ((18f * (1f - resolvedProgress)) * -flipDirection).dp,
                        y = ((-8f) * (1f - resolvedProgress)).dp
                    ).graphicsLayer {
                        rotationZ = (-1.6f + 1.2f * (1f - resolvedProgress) * flipDirection)
                        val scale = 0.965f + 0.035f * resolvedProgress
                        scaleX = scale
                        scaleY = scale
                    }
        )
        // zIndex 30 keeps the outgoing photo above the other two. At progress 0.5 with direction
        // 1, it is at x 180dp, y -17dp, rotationZ 6.5°, rotationY -9° and alpha 0.5.
        if (leavingPhoto != null) {
            ExperimentalFramedPhoto(
                photo = leavingPhoto,
                focused = false,
                modifier =
                    Modifier
                        .fillMaxWidth(0.96f)
                        .align(Alignment.Center)
                        .zIndex(30f)
                        .offset(
                            x = (360f * resolvedProgress * flipDirection).dp,
                            y = (-34f * resolvedProgress).dp
                        ).graphicsLayer {
                            rotationZ = 13f * resolvedProgress * flipDirection
                            rotationY = -18f * resolvedProgress * flipDirection
                            alpha = 1f - resolvedProgress
                            // The camera distance is scaled by density so the Y-axis tilt keeps
                            // the same perspective on every screen density.
                            cameraDistance = 18f * density
                        }
            )
        }
        // Each arrow is drawn only when the caller reports a neighbour exists.
        if (hasPrevious) {
            ExperimentalArrow(
                text = "<",
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 2.dp),
                onClick = onPrevious
            )
        }
        if (hasNext) {
            ExperimentalArrow(
                text = ">",
                modifier =
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 2.dp),
                onClick = onNext
            )
        }
    }
}
}
