/*
 * Shows one story page inside a card: a media surface, a scrollable text panel and previous and
 * next buttons, each placed by fractions of the container. RoleStoryPageStoryStack sorts the
 * preset stories, picks the one at storyIndex and falls back to the module's own image and text
 * when that index has none. It then builds RoleStoryPageStoryStackContent and invokes it with its
 * BoxWithConstraints scope. Paging belongs to the caller: the buttons only call onPrevious or
 * onNext, and the page moves only when the caller changes storyIndex.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.example.gpstest.home.RectConfig
import com.example.gpstest.home.RoleStoryPageStoryConfig

/**
 * Every value here has already been resolved by RoleStoryPageStoryStack, so this class only lays
 * out what it is given.
 */
internal class RoleStoryPageStoryStackContent(
    private val imageUrl: String?,
    private val config: RoleStoryPageStoryConfig,
    private val imageMimeType: String?,
    private val imageLink: String?,
    private val hasPrev: Boolean,
    private val onPrev: () -> Unit,
    private val hasNext: Boolean,
    private val onNext: () -> Unit,
    private val textContent: String,
    private val textSize: Float
) {
    @Composable
    operator fun invoke(
        scope: BoxWithConstraintsScope,
    ) {
        // All four frames below are measured against these two values.
        val boxWidth = scope.maxWidth.safeNonNegative()
        val boxHeight = scope.maxHeight.safeNonNegative()

        // image 图片
        if (!imageUrl.isNullOrBlank() && config.image.frame.isRenderable) {
            // 视频使用链接地址，其余使用图片地址
            val renderPath = if (imageMimeType?.startsWith("video/") == true && imageLink != null) {
                imageLink
            } else {
                // Reached for a non-video type, a null mime type, or a video with no link.
                imageUrl
            }
            // Both the chosen path and the original imageUrl are passed along with the mime type,
            // so the surface still gets the image url when a video link is rendered.
            CardMediaSurface(
                renderPath,
                imageUrl,
                imageMimeType,
                ContentScale.Crop,
                Modifier.rectModifier(boxWidth, boxHeight, config.image.frame)
                    .clip(RoundedCornerShape(16.dp))
            )
        }

        // text 可滚动的文本区域
        if (config.text.frame.isRenderable) {
            // Drawn whenever the frame is renderable, even if textContent is blank. Clip comes
            // before background so the fill takes the rounded corners. Padding comes before
            // verticalScroll, so the inset stays fixed while the text scrolls inside it.
            Box(
                modifier = Modifier.rectModifier(boxWidth, boxHeight, config.text.frame)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xEFFFFAF3))
                    .padding(10.dp, 8.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Line height follows the font size; for example, a textSize of 16 gives 24.8sp
                // lines.
                Text(
                    text = textContent,
                    color = Color(0xFF5F493C),
                    fontSize = runtimeStableSp(textSize),
                    lineHeight = runtimeStableSp(textSize * 1.55f),
                    style = TightTextStyle
                )
            }
        }

        // Shown only when the caller allows going back and this frame can render.
        if (hasPrev && config.prevButton.frame.isRenderable) {
            RoleStoryPageNavButton(
                Modifier.rectModifier(boxWidth, boxHeight, config.prevButton.frame),
                "prev",
                onPrev
            )
        }
        // Same rule for the forward button, driven by hasNext.
        if (hasNext && config.nextButton.frame.isRenderable) {
            RoleStoryPageNavButton(
                Modifier.rectModifier(boxWidth, boxHeight, config.nextButton.frame),
                "next",
                onNext
            )
        }
    }

    // 按容器尺寸的比例放置区域
    private fun Modifier.rectModifier(boxWidth: Dp, boxHeight: Dp, rect: RectConfig): Modifier =
        offset(
            x = safeFraction(rect.x) * boxWidth,
            y = safeFraction(rect.y) * boxHeight
        ).size(
            (boxWidth * safeFraction(rect.width)).safeNonNegative(),
            (boxHeight * safeFraction(rect.height)).safeNonNegative()
        )

}

/**
 * The story at storyIndex in order. Without preset stories the module's own image and text show,
 * with no way to move on.
 */
@Composable
internal fun RoleStoryPageStoryStack(
    modifier: Modifier,
    config: RoleStoryPageStoryConfig,
    storyIndex: Int,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
) {
    // Re-sorted only when presetStories changes. sortedWith is stable, so stories with equal order
    // keep their list order.
    val stories = remember(config.presetStories) { config.presetStories.sortedWith(RoleStoryPageOrderComparator()) }
    // A negative or out-of-range index yields null, which selects the module's fallback image and
    // text.
    val story = stories.getOrNull(storyIndex)
    BoxWithConstraints(modifier = modifier) {
        // Example: with 3 stories and storyIndex 2, hasPrev holds if the button is enabled, but
        // hasNext fails because 2 is not less than 2. In the fallback case the mime type is null,
        // so the media is treated as an image.
        RoleStoryPageStoryStackContent(
            imageUrl = if (story != null) story.imageUrl else config.image.imageUrl,
            config = config,
            imageMimeType = story?.imageMimeType,
            imageLink = if (story != null) story.imageLink else config.image.imageLink,
            hasPrev = config.prevButton.enabled && storyIndex > 0,
            onPrev = onPrevious,
            hasNext = config.nextButton.enabled && storyIndex < stories.size - 1,
            onNext = onNext,
            textContent = story?.content ?: config.text.content,
            textSize = story?.fontSize ?: config.text.fontSize,
        )(this)
    }
}

/**
 * Any direction other than "prev" gets the next-page label.
 */
@Composable
internal fun RoleStoryPageNavButton(modifier: Modifier, direction: String, onClick: () -> Unit) {
    // The clip comes before clickable, so both the pill background and the touch feedback stay
    // inside the rounded shape.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(Color(0xEFFFFAF3))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Single line, so a long label cannot wrap and overflow the button.
        Text(
            text = if (direction == "prev") "上一页" else "下一页",
            color = Color(0xFF6B4F42),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
