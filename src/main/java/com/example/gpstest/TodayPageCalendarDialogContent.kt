package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import java.util.Calendar

/**
 * A full-screen dimmed overlay that hosts the calendar card. The caller holds the pending date and
 * displayed month through the MutableState parameters.
 */
private class TodayPageCalendarDialogContent(
    private val onDismiss: () -> Unit,
    private val onSelectDate: (String) -> Unit,
    private val pendingDate: MutableState<String>,
    private val displayMonth: MutableState<Calendar>,
    private val days: List<Calendar>
) {
    @Composable
    operator fun invoke() {
        // Tapping anywhere on the dimmed backdrop dismisses the dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.28f))
                .clickable { onDismiss() },
            contentAlignment = Alignment.TopStart
        ) {
            // The card's empty click handler consumes taps so they never reach the backdrop's
            // onDismiss. A null indication hides its ripple, and remember keeps one interaction
            // source across recompositions.
            val contentInteractionSource = remember { MutableInteractionSource() }
            // The explicit Center alignment overrides the box's TopStart. The card is 90% of the
            // overlay's width and at most 560dp tall.
            Card(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(0.9f)
                    .heightIn(max = 560.dp)
                    .clickable(
                        interactionSource = contentInteractionSource,
                        indication = null
                    ) {},
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFAF3))
            ) {
                CalendarDialogCardContent(
                    onSelectDate = onSelectDate,
                    pendingDate = pendingDate,
                    displayMonth = displayMonth,
                    days = days
                )
            }
        }
    }
}
