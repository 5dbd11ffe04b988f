/*
 * Draws a full-screen dimmed layer with a polaroid photo placed near the top, sized from the
 * available constraints. Tapping the dim area calls onDismiss, and tapping the photo sets
 * showFullImage to true; an empty click handler on the photo keeps those taps from reaching the
 * dismissing layer.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class TimelinePhotoDetailDialogContent(
    private val onDismiss: () -> Unit,
    private val item: TimelinePhotoItem,
    private val showFullImage: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.42f))
        ) {
            // This layer is drawn first so it sits beneath the photo, and any tap outside the
            // photo lands here.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = onDismiss)
            )

            // Takes 86% of the width but keeps at least 44.dp of margin; 400.dp gives min(344,
            // 356) = 344.dp, while 300.dp gives min(258, 256) = 256.dp.
            val targetWidth = (maxWidth * 0.86f)
                .coerceAtMost(maxWidth - 44.dp)
                .safeNonNegative()
            val polaroidHeight = targetWidth * 1.24f
            // Places the frame 30% into the leftover height, but never less than 88.dp down; an
            // 800.dp height with a 344.dp frame (426.56.dp tall) gives about 112.dp.
            val topOffset = ((maxHeight - polaroidHeight) * 0.30f).coerceAtLeast(88.dp)

            TimelineExpandedPolaroidPhoto(
                item = item,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = topOffset)
                    // Swallows taps so they don't reach the dismissing background
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    ),
                frameWidth = targetWidth,
                onClick = {
                    showFullImage.value = true
                }
            )
        }
    }
}
