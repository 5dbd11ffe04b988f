/*
 * Shows a modal month calendar over a dimmed backdrop and reports a chosen day as a date key
 * string. TodayPageCalendarDialog creates two pieces of state, the pending date key and the first
 * day of the shown month, and derives that month's days from the second.
 * TodayPageCalendarDialogContent draws the scrim and card, and CalendarDialogCardContent draws the
 * month switcher, the grid and the confirm button. Tapping a day only changes the pending state,
 * and tapping the scrim calls onDismiss without reporting a date.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import java.util.Calendar

/**
 * Carries the callbacks and shared state into invoke; it owns none of the state, which lives in
 * the remember calls of TodayPageCalendarDialog.
 */
internal class TodayPageCalendarDialogContent(
    private val onDismiss: () -> Unit,
    private val onSelectDate: (String) -> Unit,
    private val pendingDate: MutableState<String>,
    private val displayMonth: MutableState<Calendar>,
    private val days: List<Calendar>
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.28f))
                .clickable { onDismiss() },
            contentAlignment = Alignment.TopStart
        ) {
            // The card's empty click handler consumes taps, so a tap inside the card never reaches
            // the scrim's dismiss handler; the null indication keeps it from showing a ripple.
            val contentInteractionSource = remember { MutableInteractionSource() }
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

/**
 * Opens on the month of initialDate; the chosen day is handed back only on confirm.
 */
@Composable
internal fun TodayPageCalendarDialog(
    initialDate: String,
    onDismiss: () -> Unit,
    onDateSelected: (String) -> Unit,
) {
    // Both states are remembered without keys, so a later change of initialDate is ignored while
    // this dialog stays in the composition.
    val pendingDate = remember { mutableStateOf(initialDate) }
    val displayMonth = remember {
        // If fromDateKey returns null, the dialog opens on the current month. Either way the day
        // is set to the 1st, so adding months in shiftMonth never clamps a 31st to a shorter
        // month's last day.
        mutableStateOf((fromDateKey(initialDate) ?: Calendar.getInstance()).apply { set(Calendar.DAY_OF_MONTH, 1) })
    }
    // Every day of the displayed month; a new Calendar replaces the state when the month changes.
    val days = remember(displayMonth.value) {
        val first = displayMonth.value
        // getActualMaximum gives 28 to 31. A 30-day month yields clones for days 1 to 30, and each
        // keeps the time of day of displayMonth.
        List(first.getActualMaximum(Calendar.DAY_OF_MONTH)) { offset ->
            (first.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, offset + 1) }
        }
    }
    // The content object is rebuilt on each recomposition and invoked at once through its operator
    // invoke.
    TodayPageCalendarDialogContent(onDismiss, onDateSelected, pendingDate, displayMonth, days)()
}

/**
 * Month switcher, a Sunday-first grid of the month's days, and the confirm button.
 */
@Composable
internal fun CalendarDialogCardContent(
    onSelectDate: (String) -> Unit,
    pendingDate: MutableState<String>,
    displayMonth: MutableState<Calendar>,
    days: List<Calendar>,
) {
    // Works on a clone so that displayMonth receives a new instance; changing the stored Calendar
    // in place would neither notify the state nor change the remember key of days. Calendar.add
    // carries into the year, so a delta of -1 from January lands on December of the previous year.
    fun shiftMonth(delta: Int) {
        displayMonth.value = (displayMonth.value.clone() as Calendar).apply { add(Calendar.MONTH, delta) }
    }
    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left button steps back one month and the right one steps forward.
            TextButton(onClick = { shiftMonth(-1) }, content = `ComposableSingletons$MainActivityKt`.lambda_33 as @Composable RowScope.() -> Unit)
            // Calendar.MONTH counts from 0, hence the +1 in the header.
            Text(
                text = "${displayMonth.value.get(Calendar.YEAR)}年${displayMonth.value.get(Calendar.MONTH) + 1}月",
                color = Color(0xFF6B4F42),
                fontWeight = FontWeight.Bold,
            )
            TextButton(onClick = { shiftMonth(1) }, content = `ComposableSingletons$MainActivityKt`.lambda_34 as @Composable RowScope.() -> Unit)
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            "日一二三四五六".forEach { weekday ->
                Text(text = weekday.toString(), modifier = Modifier.weight(1f), color = Color(0xFF8D7462), textAlign = TextAlign.Center)
            }
        }
        // Blank cells before the 1st put it under its weekday (Sunday is 1).
        val cells = List((days.firstOrNull()?.get(Calendar.DAY_OF_WEEK) ?: 1) - 1) { null } + days
        // If the 1st falls on a Wednesday, DAY_OF_WEEK is 4, so three null cells lead. With 31
        // days that makes 34 cells, chunked into four full weeks and a last row of six. An empty
        // days list adds no blank cells.
        cells.chunked(7).forEach { week ->
            Row(modifier = Modifier.fillMaxWidth()) {
                week.forEach { day ->
                    Box(modifier = Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                        if (day != null) {
                            val dateKey = toDateKey(day)
                            // Selection is found by comparing key strings, so only the day whose
                            // toDateKey result equals pendingDate is highlighted. A tap writes
                            // that key, which recomposes the grid with the new highlight.
                            val selected = dateKey == pendingDate.value
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(3.dp)
                                    .clip(CircleShape)
                                    .background(if (selected) Color(0xFF6B4F42) else Color.Transparent)
                                    .clickable { pendingDate.value = dateKey },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = day.get(Calendar.DAY_OF_MONTH).toString(),
                                    color = if (selected) Color.White else Color(0xFF5F493C),
                                )
                            }
                        }
                    }
                }
                // Pads a short last row with equal-weight spacers so its cells keep the width of a
                // full row; in the example above, one spacer is added.
                repeat(7 - week.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
        // Reports the pending key as it stands, which is still initialDate if no day was tapped.
        Button(onClick = { onSelectDate(pendingDate.value) }, modifier = Modifier.align(Alignment.End), content = `ComposableSingletons$MainActivityKt`.lambda_36 as @Composable RowScope.() -> Unit)
    }
}
