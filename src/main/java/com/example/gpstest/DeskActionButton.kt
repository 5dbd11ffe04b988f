package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One of the desk's two big buttons: its art (iconRes, the icon at its start, size wide), the
 * label and caption in labelColor and captionColor, and the recording lamp while running.
 */
@Composable
internal fun DeskActionButton(
    label: String,
    caption: String,
    labelColor: Color,
    captionColor: Color,
    iconRes: Int,
    size: Dp,
    topOffset: Dp,
    scale: Float,
    running: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The art is 5:2, so the text column keeps to the right of the icon.
    BoxWithConstraints(modifier = modifier.padding(top = topOffset * scale).aspectRatio(2.5f).clickable(onClick = onClick)) {
        DeskActionButtonContent(size, scale, iconRes, 10.dp, running, label, labelColor, caption, captionColor)(this)
    }
}

/**
 * The red dot on the record button while today's record runs.
 */
@Composable
internal fun RecordingLamp(modifier: Modifier = Modifier, scale: Float = 1f) {
    Box(modifier = modifier.size(8.dp * scale).background(Color(0xFFFF3B5C), CircleShape))
}
