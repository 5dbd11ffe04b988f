/*
 * Draws one card as stacked layers: the shared background image, the card's media, then its title
 * and subtitle, each skipped when its source is blank. Each layer is placed by rectModifier, which
 * turns a frame of fractions into an offset and size within the card's constraints. Frames, the
 * background and font sizes come from the shared config, so every card uses the same layout and
 * only its own media and text differ. TodayPageSingleCard makes the whole area clickable and hands
 * its constraints scope to the content.
 */
package com.example.gpstest

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import coil.compose.AsyncImage
import com.example.gpstest.home.RectConfig
import com.example.gpstest.home.TodayPageCardsConfig
import com.example.gpstest.home.TodayPagePresetCardConfig

internal class TodayPageSingleCardContent(
    private val config: TodayPageCardsConfig,
    private val card: TodayPagePresetCardConfig
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val width = safeNonNegative(scope.maxWidth)
        val height = safeNonNegative(scope.maxHeight)

        if (!config.cardBackground.imageUrl.isNullOrBlank()) {
            // Drawn first so the later children of the box paint over it; FillBounds stretches it
            // to the frame regardless of aspect ratio.
            AsyncImage(
                model = config.cardBackground.imageUrl,
                contentDescription = null,
                modifier = rectModifier(width, height, config.cardBackground.frame),
                contentScale = ContentScale.FillBounds
            )
        }
        if (!card.imageUrl.isNullOrBlank()) {
            // A "video/mp4" type with a non-null imageLink previews imageLink; "image/png" or a
            // null type previews imageUrl, because the safe call then yields null, which is not
            // equal to true. directUrl is always the image URL.
            CardMediaSurface(
                // Videos use the linked media when present, everything else the image URL.
                previewUrl = if (card.imageMimeType?.startsWith("video/") == true && card.imageLink != null) card.imageLink else card.imageUrl,
                directUrl = card.imageUrl,
                mimeType = card.imageMimeType,
                contentScale = ContentScale.Crop,
                modifier = rectModifier(width, height, config.cardImageFrame).clip(RoundedCornerShape(16.dp))
            )
        }
        if (card.title.isNotBlank()) {
            // Long titles stop at two lines with an ellipsis rather than spilling past the frame
            // height.
            Text(
                text = card.title,
                modifier = rectModifier(width, height, config.title.frame),
                color = Color(0xFF6B4F42),
                fontSize = runtimeStableSp(config.title.fontSize),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TightTextStyle
            )
        }
        if (card.subtitle.isNotBlank()) {
            // Allowed one line more than the title before truncating.
            Text(
                text = card.subtitle,
                modifier = rectModifier(width, height, config.subtitle.frame),
                color = Color(0xFF7D6454),
                fontSize = runtimeStableSp(config.subtitle.fontSize),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = TightTextStyle
            )
        }
    }

    // Frame values are fractions of the card's width and height.
    private fun rectModifier(width: Dp, height: Dp, frame: RectConfig): Modifier {
        // The offset comes before the size, so the box is moved and then sized; with a 300dp
        // width, x 0.1 and width 0.5 give a 30dp offset and a 150dp width. Only the sizes pass
        // through safeNonNegative, the offsets do not.
        return Modifier
            .offset(x = width * frame.x.safeFraction(), y = height * frame.y.safeFraction())
            .size(
                width = safeNonNegative(width * frame.width.safeFraction()),
                height = safeNonNegative(height * frame.height.safeFraction())
            )
    }
}

@Composable
internal fun TodayPageSingleCard(
    modifier: Modifier,
    config: TodayPageCardsConfig,
    card: TodayPagePresetCardConfig,
    onOpen: () -> Unit,
) {
    // The click area is the caller's modifier, so the card's full slot in the stack responds to
    // taps; the constraints seen by the content are that slot's size.
    BoxWithConstraints(modifier = modifier.clickable(onClick = onOpen)) {
        TodayPageSingleCardContent(config, card)(this)
    }
}
