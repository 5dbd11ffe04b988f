package com.example.gpstest

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.gpstest.home.RectConfig

// Layout helpers for the backend-configured pages. Config values come from the network, so every
// fraction, size and font size is made safe before it reaches a modifier.

/**
 * A frame fraction kept within 0..1; NaN and infinities become 0.
 */
@JvmName("safeFractionOf")
internal fun safeFraction(value: Float): Float = if (value.isFinite()) value.coerceIn(0f, 1f) else 0f

internal fun Float.safeFraction(): Float = safeFraction(this)

/**
 * A frame is drawn only when both of its sides are a usable fraction above zero.
 */
@JvmName("isRenderableFrame")
internal fun isRenderable(rect: RectConfig): Boolean = safeFraction(rect.width) > 0f && safeFraction(rect.height) > 0f

@JvmName("isRenderableRect")
internal fun RectConfig.isRenderable(): Boolean = isRenderable(this)

internal val RectConfig.isRenderable: Boolean
    get() = isRenderable(this)

/**
 * Zero for negative, NaN and infinite sizes (maxWidth is infinite under unbounded constraints).
 */
@JvmName("safeNonNegativeOf")
internal fun safeNonNegative(value: Dp): Dp = if (value.value.isFinite() && value.value > 0f) value else 0.dp

internal fun Dp.safeNonNegative(): Dp = safeNonNegative(this)

/**
 * Keeps negative positions, which are normal for an overflowing background; only NaN and
 * infinities become 0.
 */
internal fun safeFinite(value: Dp): Dp = if (value.value.isFinite()) value else 0.dp

internal fun safePositiveOr(value: Float, fallback: Float): Float = if (value.isFinite() && value > 0f) value else fallback

/**
 * Config font sizes are laid out in fixed fractional frames, so the system font scale is divided
 * out to keep the text inside them. A size that is not positive falls back to 14sp.
 */
@Composable
internal fun runtimeStableSp(value: Float): TextUnit = (safePositiveOr(value, 14f) / LocalDensity.current.fontScale).sp

/**
 * Trims the line height above the first and below the last line, so text fits the small config
 * frames.
 */
internal val TightTextStyle = TextStyle(
    lineHeightStyle = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.Both,
    ),
)
