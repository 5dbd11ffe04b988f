/*
 * Lays out the date picker card as a title, a height-capped scrolling list and a close button. The
 * order of the dates and which one is selected come entirely from the caller, and closing only
 * calls onDismiss.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The days that have photos, newest first; the selected one (the current page's date) is
 * highlighted, and tapping a day hands it to onSelectDate.
 */
@Composable
internal fun TimelineCalendarDialogCardContent(
    dates: List<String>,
    onDismiss: () -> Unit,
    selectedDate: String,
    onSelectDate: (String) -> Unit,
) {
    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("选择日期", color = Color(0xFF6F5048), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Past 360dp the list scrolls inside the card, so the close button stays reachable.
        // rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Selection is plain string equality, so a date listed twice would highlight both
            // rows. An empty list shows only the title and the close button.
            dates.forEach { date ->
                val selected = date == selectedDate
                // Example: "2026-08-01" shows as "2026.08.01  周六". A date that does not parse
                // keeps its dotted text followed by an empty weekday. The clip comes before the
                // background so the fill is rounded, and the padding comes after clickable so the
                // whole padded row takes taps.
                Text(
                    text = "${date.replace("-", ".")}  ${dateWeekdayLabel(date)}",
                    color = if (selected) Color.White else Color(0xFF6B4F42),
                    fontSize = 14.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (selected) Color(0xFFB98A72) else Color(0xFFF6EADF))
                        .clickable { onSelectDate(date) }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                )
            }
        }
        // The button's label is a shared composable lambda cast to RowScope content.
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End), content = `ComposableSingletons$MainActivityKt`.lambda_71 as @Composable RowScope.() -> Unit)
    }
}
