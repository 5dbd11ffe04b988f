/*
 * Draws one action button inside a BoxWithConstraints: a background image filling the box, a
 * left-anchored column holding a one-line title over a one-line subtitle, and an optional
 * recording lamp near the top-end corner. The constructor fixes every value, so invoke only needs
 * the box scope. The scope supplies maxWidth, which sets the text inset, and the align modifier
 * used to position the column and the lamp. layoutScale is applied to the text's start inset and
 * to the lamp's offset and size, while textEnd and the font sizes stay fixed.
 */
package com.example.gpstest

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 绘制操作按钮的背景图、标题文字和录音指示灯。
 */
internal class DeskActionButtonContent(
    private val textStart: Dp,
    private val layoutScale: Float,
    private val backgroundResId: Int,
    private val textEnd: Dp,
    private val showRecordingLamp: Boolean,
    private val displayTitle: String,
    private val titleColor: Color,
    private val displaySubtitle: String,
    private val subtitleColor: Color
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // The scaled fixed inset and the width-based inset below are compared, and the larger one
        // wins. For example, textStart 40dp at scale 1.5 gives 60dp, while a 200dp-wide box gives
        // 80dp, so the text starts 80dp in.
        val buttonTextPadding = textStart * layoutScale
        val dynamicTextPadding = boxScope.maxWidth * 0.4f
        val textPadding = maxOf(buttonTextPadding, dynamicTextPadding)
        // The image is drawn first so that the text column and the lamp, added after it in the
        // same box, appear on top of it. FillWidth matches the image to the box width and keeps
        // its aspect ratio.
        Image(
            painter = painterResource(backgroundResId),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillWidth
        )
        // align is a BoxScope extension, so it is reached through with(boxScope). fillMaxWidth
        // comes after padding, so the text area is the box width minus textPadding and the
        // unscaled textEnd.
        Column(
            modifier = with(boxScope) { Modifier.align(Alignment.CenterStart) }
                .padding(
                    start = textPadding,
                    end = textEnd
                )
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title and subtitle each stay on one line and end in an ellipsis when too long,
            // so a long string cannot push the button's height beyond its background.
            Text(
                text = displayTitle,
                modifier = Modifier.fillMaxWidth(),
                color = titleColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = displaySubtitle,
                modifier = Modifier.fillMaxWidth(),
                color = subtitleColor,
                fontSize = 7.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The lamp's offset scales with layoutScale, so it keeps its position relative to the
        // background. At scale 2 it sits 30dp left of and 30dp below the top-end corner.
        if (showRecordingLamp) {
            RecordingLamp(
                modifier = with(boxScope) { Modifier.align(Alignment.TopEnd) }
                    .offset(
                        x = (-15).dp * layoutScale,
                        y = 15.dp * layoutScale
                    ),
                scale = layoutScale
            )
        }
    }
}
