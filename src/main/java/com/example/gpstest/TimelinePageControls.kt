/*
 * Draws a row with an arrow button on each side of a tappable date label. Every action is a caller
 * callback. The enabled flags only disable the arrows, so the caller decides which pages exist.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Page arrows around the current page's date; the date opens the calendar. Forward goes to the
 * previous (newer) page, backward to the next (older) one.
 */
@Composable
internal fun TimelinePageControls(
    canGoForward: Boolean,
    canGoBackward: Boolean,
    label: String,
    onOpenCalendar: () -> Unit,
    onGoForward: () -> Unit,
    onGoBackward: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The forward arrow comes first in the row. When canGoForward is false the button is
        // disabled and onGoForward cannot fire.
        TextButton(onClick = onGoForward, enabled = canGoForward, content = `ComposableSingletons$MainActivityKt`.lambda_67 as @Composable RowScope.() -> Unit)
        // Example: the label "2026-08-01" reads "2026.08.01" and a blank label reads "日历". replace
        // runs before ifBlank, so a label made only of hyphens turns into dots and is not treated
        // as blank.
        Text(
            text = label.replace("-", ".").ifBlank { "日历" },
            color = Color(0xFF6B4F42),
            fontSize = 14.sp,
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFFFFFAF3).copy(alpha = 0.86f))
                .clickable(onClick = onOpenCalendar)
                .padding(horizontal = 14.dp, vertical = 6.dp),
        )
        // The backward arrow comes last and is gated by canGoBackward in the same way.
        TextButton(onClick = onGoBackward, enabled = canGoBackward, content = `ComposableSingletons$MainActivityKt`.lambda_68 as @Composable RowScope.() -> Unit)
    }
}
