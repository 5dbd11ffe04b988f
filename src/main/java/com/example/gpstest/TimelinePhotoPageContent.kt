/*
 * Draws one timeline page as an absolute-positioned grid of tilted polaroid photos, with a date
 * rail on the left. Photo width is worked out from both the width and the height the box allows.
 * Each entry's row and column come from its index, and that sets its offset. All photos share one
 * flip animation: flipProgress and flipDirection drive their 3D rotation and fade together.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun BoxWithConstraintsScope.TimelinePhotoPageContent(
    entries: List<TimelinePageEntry>,
    flipProgress: Float,
    flipDirection: Float,
    onOpenPhoto: (TimelinePhotoItem) -> Unit
) {
    val density = LocalDensity.current.density
    // The rail is about a quarter of the width but stays within 82–96dp. For example, a 360dp box
    // gives 86.4dp, while a 300dp box would give 72dp and is raised to 82dp.
    val dateRailWidth = (maxWidth * 0.24f).coerceIn(82.dp, 96.dp)
    val contentStartX = dateRailWidth + 10.dp
    val gridWidth = maxWidth - contentStartX
    // This rounds up to whole rows. With four columns, 5 entries give (5+3)/4 = 2 rows, and an
    // empty list still gets one row, so the divisions below never divide by zero.
    val rows = ((entries.size.coerceAtLeast(1) + 3) / TIMELINE_COLUMNS).coerceAtLeast(1)
    val rowGap = maxHeight * 0.024f
    val columnGap = gridWidth * 0.035f
    // Photo width is limited by both the four-column grid width and the available height per row.
    val widthLimitedCaptionWidth = (gridWidth - columnGap * 3) / TIMELINE_COLUMNS
    // A photo is 1.28 times as tall as it is wide, so the height left per row, minus a 24dp margin
    // and the row gaps, is divided back into a width.
    val heightLimitedCaptionWidth = ((maxHeight - 24.dp - (rowGap * (rows - 1))) / rows) / 1.28f
    // Both limits are shrunk by 8% to leave room for the tilted corners.
    val captionWidth = minOf(widthLimitedCaptionWidth, heightLimitedCaptionWidth) * 0.92f
    // Draws a faint 1dp vertical divider along the right edge of the date rail.
    Box(
        modifier = Modifier
            .offset(x = dateRailWidth, y = 12.dp)
            .size(width = 1.dp, height = maxHeight - 34.dp)
            .background(Color(0xFFB98A72).copy(alpha = 0.22f))
    )
    entries.forEachIndexed { index, entry ->
        val row = index / TIMELINE_COLUMNS
        val column = index % TIMELINE_COLUMNS
        // A spacer draws nothing but still uses its grid cell, because the index keeps advancing.
        if (entry.isSpacer) return@forEachIndexed
        // Each row starts one photo height plus one row gap below the last, after a 6dp top inset.
        val yOffset = 6.dp + ((captionWidth * 1.28f) + rowGap) * row.toFloat()
        if (entry.showDate) {
            Column(
                modifier = Modifier
                    .offset(x = 0.dp, y = yOffset)
                    .width(dateRailWidth)
                    .height(44.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = entry.date.replace("-", "."),
                    color = Color(0xFF8A675E),
                    fontSize = 9.6.sp,
                    lineHeight = 10.sp,
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Clip
                )
                Text(
                    text = dateWeekdayLabel(entry.date),
                    color = Color(0xFF9B7A70),
                    fontSize = 9.sp,
                    lineHeight = 9.sp,
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Clip
                )
            }
        }
        // Fixed per-position tilt so the photos look casually pinned.
        val tilt = listOf(-3f, 1.5f, 4f, -2.5f, 2f, -1f)[index % 6]
        // At progress 0 the photo is turned 90° edge-on, and the sign of flipDirection picks the
        // side. At progress 1 it lies flat.
        val perspectiveRotation = (1f - flipProgress) * 90f * flipDirection
        TimelinePolaroidPhoto(
            item = entry.item,
            modifier = Modifier
                .offset(
                    x = contentStartX + (captionWidth + columnGap) * column,
                    y = yOffset
                )
                .graphicsLayer {
                    rotationY = perspectiveRotation
                    rotationZ = tilt
                    cameraDistance = 18f * density
                    // Opacity fades in from 0.3 to 1 as the flip completes.
                    alpha = 0.3f + 0.7f * flipProgress
                },
            width = captionWidth,
            onClick = { onOpenPhoto(entry.item) }
        )
    }
}
