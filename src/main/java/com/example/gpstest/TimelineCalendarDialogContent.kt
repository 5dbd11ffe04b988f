/*
 * Places the calendar dialog's contents inside a rounded card with a fixed container color,
 * forwarding the dates, selection and callbacks unchanged to TimelineCalendarDialogCardContent.
 */
package com.example.gpstest

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class TimelineCalendarDialogContent(
    private val dates: List<String>,
    private val onDismiss: () -> Unit,
    private val selectedDate: String,
    private val onSelectDate: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The card only supplies shape and background; all date rendering and selection happen in
        // the card content.
        Card(
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFAF3))
        ) {
            TimelineCalendarDialogCardContent(dates, onDismiss, selectedDate, onSelectDate)
        }
    }
}
