/*
 * Draws an intro card of up to four layered elements: a circular avatar image, a prompt text, a
 * main image with rounded corners and a summary text. Each element is placed and sized as a
 * fraction of the card. RoleStoryIntroCard opens a BoxWithConstraints and passes its scope to the
 * content class. The content's invoke reads the maximum width and height once and hands the same
 * two values to rectModifier for every element. Elements are emitted in a fixed order, so where
 * frames overlap, later ones draw over earlier ones.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import coil.compose.AsyncImage
import com.example.gpstest.home.RectConfig
import com.example.gpstest.home.RoleStoryIntroConfig

/**
 * Holds only the config and keeps no state of its own, because RoleStoryIntroCard builds a fresh
 * instance on every recomposition.
 */
internal class RoleStoryIntroCardContent(
    private val config: RoleStoryIntroConfig
) {
    @Composable
    operator fun invoke(
        scope: BoxWithConstraintsScope,
    ) {
        // Frames scale with the card's own constraints, not the screen, and every rect below is
        // measured against these two values.
        val pageWidth = scope.maxWidth.safeNonNegative()
        val pageHeight = scope.maxHeight.safeNonNegative()
        // An element needs both a non-blank source and a renderable frame; a null url counts as
        // blank through isNullOrBlank.
        if (!config.avatar.imageUrl.isNullOrBlank() && config.avatar.frame.isRenderable) {
            // The clip comes after the size, so the circle is cut from the frame's box; a frame
            // that is not square gives a pill shape instead of a circle.
            AsyncImage(
                model = config.avatar.imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = rectModifier(
                    pageWidth = pageWidth,
                    pageHeight = pageHeight,
                    rect = config.avatar.frame,
                    rotation = config.avatar.rotation
                ).clip(CircleShape)
            )
        }
        if (config.prompt.text.isNotBlank() && config.prompt.frame.isRenderable) {
            // The prompt is capped at three lines with an ellipsis. Its 2.dp padding sits inside
            // the sized frame, so it shrinks the text area rather than growing the frame.
            Text(
                text = config.prompt.text,
                color = Color(0xFF6B4F42),
                fontSize = config.prompt.fontSize.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                modifier = rectModifier(
                    pageWidth = pageWidth,
                    pageHeight = pageHeight,
                    rect = config.prompt.frame,
                    rotation = config.prompt.rotation
                ).padding(horizontal = 2.dp, vertical = 2.dp)
            )
        }
        // Same gate as the avatar, but the main image gets 8.dp rounded corners instead of a
        // circle.
        if (!config.image.imageUrl.isNullOrBlank() && config.image.frame.isRenderable) {
            AsyncImage(
                model = config.image.imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = rectModifier(
                    pageWidth = pageWidth,
                    pageHeight = pageHeight,
                    rect = config.image.frame,
                    rotation = config.image.rotation
                ).clip(RoundedCornerShape(8.dp))
            )
        }
        // Unlike the prompt, the summary has no inner padding, so its text runs to the edges of
        // its frame.
        if (config.summary.text.isNotBlank() && config.summary.frame.isRenderable) {
            Text(
                text = config.summary.text,
                color = Color(0xFF6B4F42),
                fontSize = config.summary.fontSize.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                modifier = rectModifier(
                    pageWidth = pageWidth,
                    pageHeight = pageHeight,
                    rect = config.summary.frame,
                    rotation = config.summary.rotation
                )
            )
        }
    }

    // 按页面尺寸的比例放置区域，并绕中心旋转
    private fun rectModifier(
        pageWidth: Dp,
        pageHeight: Dp,
        rect: RectConfig,
        rotation: Float
    ): Modifier {
        // Example: on a 360dp-wide page, a width fraction of 0.5 gives a 180dp box, and an x
        // fraction of 0.25 offsets it by 90dp from the left.
        val width = (safeFraction(rect.width) * pageWidth).safeNonNegative()
        val height = (safeFraction(rect.height) * pageHeight).safeNonNegative()
        // Offset comes before size, so it moves the box without resizing it. The graphicsLayer
        // comes last, so rotation only affects drawing and never shifts layout or neighbouring
        // elements.
        return Modifier
            .offset(
                x = pageWidth * safeFraction(rect.x),
                y = pageHeight * safeFraction(rect.y)
            )
            .size(width, height)
            .graphicsLayer {
                // Degrees, clockwise for positive values.
                rotationZ = rotation
                // Pivots on the middle of the sized box, so a rotated element stays centred on its
                // frame.
                transformOrigin = TransformOrigin.Center
            }
    }

}

/**
 * The caller's modifier fixes the card's bounds, and every fractional frame is measured against
 * them.
 */
@Composable
internal fun RoleStoryIntroCard(modifier: Modifier, config: RoleStoryIntroConfig) {
    BoxWithConstraints(modifier = modifier) {
        // Builds the content and invokes it right away with this BoxWithConstraints scope.
        RoleStoryIntroCardContent(config)(this)
    }
}
