package com.example.gpstest

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

/**
 * Builds cost text such as "将消耗 5点". A null rule reads as 0 points.
 */
fun pointCostText(
    rule: PointBehaviorRule?,
    prefix: String = "将消耗 ",
    suffix: String = "",
): AnnotatedString = buildAnnotatedString {
    val current = rule?.current ?: 0
    append(prefix)
    append(current.toString())
    // The struck-through amount shows only when flagged and above current. For example, current 5
    // and crossed 8 gives "将消耗 5（8）点".
    if (rule != null && rule.showCrossed && rule.crossed > current) {
        append("（")
        withStyle(
            SpanStyle(
                color = Color(0xFF7A3E46),
                textDecoration = TextDecoration.LineThrough,
                fontWeight = FontWeight.SemiBold,
            ),
        ) {
            append(rule.crossed.toString())
        }
        append("）")
    }
    append("点")
    append(suffix)
}
