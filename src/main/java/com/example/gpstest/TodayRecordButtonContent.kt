/*
 * Draws the home's record pill: a rounded, clickable background with a centered single-line label
 * and, while active, a green dot placed by a fractional frame. TodayRecordButton runs one infinite
 * transition that drives the dot's scale and alpha and passes both as State objects into
 * TodayRecordButtonContent. The content reads them only inside a graphicsLayer block, so each
 * animation frame updates the dot's layer without recomposing the label. The transition runs
 * whether or not the dot is shown.
 */
package com.example.gpstest

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import com.example.gpstest.home.RectConfig

internal class TodayRecordButtonContent(
    private val label: String,
    private val fontSize: Float,
    private val active: Boolean,
    private val dotFrame: RectConfig,
    private val dotScale: State<Float>,
    private val dotAlpha: State<Float>
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // A blank label is replaced by the fixed fallback text, so the pill never renders empty.
        Text(
            text = label.ifBlank { "开启今日同行" },
            modifier = with(scope) { Modifier.align(Alignment.Center) },
            color = Color(0xFF5C4638),
            fontSize = runtimeStableSp(fontSize),
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
        if (active) {
            // The dot's frame is given in fractions of the pill; a 200dp by 48dp pill with width
            // 0.05 gives a 10dp dot.
            val dotWidth = safeNonNegative(scope.maxWidth * dotFrame.width.safeFraction())
            val dotHeight = safeNonNegative(scope.maxHeight * dotFrame.height.safeFraction())
            val dotOffsetX = scope.maxWidth * dotFrame.x.safeFraction()
            val dotOffsetY = scope.maxHeight * dotFrame.y.safeFraction()
            // The block reads .value each time the layer draws, so one remembered lambda per pair
            // of State objects stays current as the values animate.
            val dotLayerParams = remember(dotScale, dotAlpha) {
                {
                    layer: GraphicsLayerScope ->
                    layer.scaleX = dotScale.value
                    layer.scaleY = dotScale.value
                    layer.alpha = dotAlpha.value
                }
            }
            // The layer scales about its centre, from 0.8 to 1.15 of the frame, so a 10dp dot
            // swings between 8dp and 11.5dp and can briefly exceed its frame; clip and background
            // come after the layer, so the circle scales and fades with it.
            Box(
                modifier = Modifier
                    .offset(x = dotOffsetX, y = dotOffsetY)
                    .size(width = dotWidth, height = dotHeight)
                    .graphicsLayer(dotLayerParams)
                    .clip(CircleShape)
                    .background(Color(0xFF2EBF62))
            )
        }
    }
}

/**
 * The home's record pill. While recording, its dot pulses.
 */
@Composable
internal fun TodayRecordButton(
    modifier: Modifier,
    text: String,
    fontSize: Float,
    dotFrame: RectConfig,
    active: Boolean,
    onClick: () -> Unit,
) {
    val pulse = rememberInfiniteTransition(label = "todayRecordDot")
    // Both animations share the 900ms tween with reverse repeat, so they stay in step: as the dot
    // grows it fades, reaching 1.15 scale at 0.45 alpha, then returns over the next 900ms.
    val dotScale = pulse.animateFloat(0.8f, 1.15f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "dotScale")
    val dotAlpha = pulse.animateFloat(1f, 0.45f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "dotAlpha")
    // RoundedCornerShape(50) is a 50 percent corner radius, which makes the ends fully round;
    // clipping before clickable keeps the touch ripple inside the pill.
    BoxWithConstraints(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(Color(0xF2FFFAF3))
            .clickable(onClick = onClick),
    ) {
        TodayRecordButtonContent(text, fontSize, active, dotFrame, dotScale, dotAlpha)(this)
    }
}
