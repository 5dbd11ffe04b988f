/*
 * Lays out up to four elements (an image, a title, a summary and a button image) at positions
 * given as fractions of the card's measured size. TodayCompanionIntroCard opens a
 * BoxWithConstraints and runs Render in that scope, so Render can read maxWidth and maxHeight and
 * scale each frame's x, y, width and height by them. An element is drawn only when its content is
 * non-blank and isRenderable accepts its frame. Where elements overlap, later ones are drawn over
 * earlier ones.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

import coil.compose.AsyncImage

import com.example.gpstest.home.TodayCompanionIntroConfig

/**
 * Render is a member extension on BoxWithConstraintsScope, so it can only be called inside a
 * BoxWithConstraints, which is how TodayCompanionIntroCard uses it.
 */
private class TodayCompanionIntroCardContent(
    private val config: TodayCompanionIntroConfig
) {
    @Composable
    fun BoxWithConstraintsScope.Render() {
        val imageFrame = config.image.frame
        val titleFrame = config.title.frame
        val summaryFrame = config.summary.frame
        val buttonFrame = config.button.frame

        // Turns NaN, infinite, zero and negative sizes into 0.dp. For example, an unbounded parent
        // gives an infinite maxWidth, so cardWidth becomes 0.dp and every offset and size scaled
        // from it collapses to zero instead of becoming infinite.
        fun safeNonNegative(value: Dp): Dp = if (value.value.isFinite() && value.value > 0f) value else 0.dp

        // Frame coordinates are fractions of the card's size.
        val cardWidth = safeNonNegative(maxWidth)
        val cardHeight = safeNonNegative(maxHeight)

        // Each fraction passes through safeFraction before scaling; if it yields 0.25 on a card
        // 320.dp wide, the offset is 80.dp. Only the sizes, not the offsets, are then passed
        // through safeNonNegative.
        val imageOffsetX = safeFraction(imageFrame.x) * cardWidth
        val imageOffsetY = safeFraction(imageFrame.y) * cardHeight
        val imageRawWidth = safeFraction(imageFrame.width) * cardWidth
        val imageRawHeight = safeFraction(imageFrame.height) * cardHeight
        val imageWidth = safeNonNegative(imageRawWidth)
        val imageHeight = safeNonNegative(imageRawHeight)

        // Children sit at the box's top-start by default and are shifted by offset, which moves
        // them without changing the room they take in the layout. Crop fills the frame and cuts
        // off the overflow, and the 18.dp rounded clip is applied to the cropped result.
        if (!config.image.imageUrl.isNullOrBlank() && isRenderable(imageFrame)) {
            AsyncImage(
                model = config.image.imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .offset(imageOffsetX, imageOffsetY)
                    .size(width = imageWidth, height = imageHeight)
                    .clip(RoundedCornerShape(18.dp)),
                contentScale = ContentScale.Crop
            )
        }

        val titleOffsetX = safeFraction(titleFrame.x) * cardWidth
        val titleOffsetY = safeFraction(titleFrame.y) * cardHeight
        val titleRawWidth = safeFraction(titleFrame.width) * cardWidth
        val titleRawHeight = safeFraction(titleFrame.height) * cardHeight
        val titleWidth = safeNonNegative(titleRawWidth)
        val titleHeight = safeNonNegative(titleRawHeight)

        // The style supplies the base typography, but the explicit color, weight and config
        // fontSize override it. The text gets at most two lines inside its fixed-size frame, then
        // an ellipsis.
        if (config.title.text.isNotBlank() && isRenderable(titleFrame)) {
            Text(
                text = config.title.text,
                modifier = Modifier
                    .offset(titleOffsetX, titleOffsetY)
                    .size(width = titleWidth, height = titleHeight),
                style = MaterialTheme.typography.headlineSmall,
                color = Color(0xFF6B4F42),
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontSize = config.title.fontSize.sp
            )
        }

        val summaryOffsetX = safeFraction(summaryFrame.x) * cardWidth
        val summaryOffsetY = safeFraction(summaryFrame.y) * cardHeight
        val summaryRawWidth = safeFraction(summaryFrame.width) * cardWidth
        val summaryRawHeight = safeFraction(summaryFrame.height) * cardHeight
        val summaryWidth = safeNonNegative(summaryRawWidth)
        val summaryHeight = safeNonNegative(summaryRawHeight)

        // The summary is placed the same way as the title, using bodyMedium as the base style and
        // allowing up to three lines before the ellipsis.
        if (config.summary.text.isNotBlank() && isRenderable(summaryFrame)) {
            Text(
                text = config.summary.text,
                modifier = Modifier
                    .offset(summaryOffsetX, summaryOffsetY)
                    .size(width = summaryWidth, height = summaryHeight),
                style = MaterialTheme.typography.bodyMedium,
                color = Color(0xFF8D7462),
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                fontSize = config.summary.fontSize.sp
            )
        }

        val buttonOffsetX = safeFraction(buttonFrame.x) * cardWidth
        val buttonOffsetY = safeFraction(buttonFrame.y) * cardHeight
        // Dp times Float is written here instead of Float times Dp as above; both give the same
        // value.
        val buttonRawWidth = cardWidth * safeFraction(buttonFrame.width)
        val buttonRawHeight = cardHeight * safeFraction(buttonFrame.height)
        val buttonWidth = safeNonNegative(buttonRawWidth)
        val buttonHeight = safeNonNegative(buttonRawHeight)

        // Fit scales the whole button image into its frame without cropping or clipping, unlike
        // the top image.
        if (!config.button.imageUrl.isNullOrBlank() && isRenderable(buttonFrame)) {
            AsyncImage(
                model = config.button.imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .offset(buttonOffsetX, buttonOffsetY)
                    .size(width = buttonWidth, height = buttonHeight),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * The caller's modifier decides the card's size and thus the constraints that every frame fraction
 * is multiplied by.
 */
@Composable
internal fun TodayCompanionIntroCard(modifier: Modifier, config: TodayCompanionIntroConfig) {
    BoxWithConstraints(modifier = modifier) {
        // A new content object is built on each recomposition; it keeps nothing but config, so
        // nothing is lost by rebuilding it.
        with(TodayCompanionIntroCardContent(config)) { Render() }
    }
}
