package com.example.gpstest

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One timeline page; the body sizes its grid from these constraints.
 */
@Composable
internal fun TimelinePhotoPage(
    page: List<TimelinePageEntry>,
    progress: Float,
    direction: Float,
    onOpenPhoto: (TimelinePhotoItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier) {
        TimelinePhotoPageContent(page, progress, direction, onOpenPhoto)
    }
}

/**
 * "2026-08-01" gives "周六"; a date that does not parse gives an empty label.
 */
internal fun dateWeekdayLabel(date: String): String {
    val parsed = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(date) }.getOrNull()
        ?: return ""
    val calendar = Calendar.getInstance().apply { time = parsed }
    return listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[calendar.get(Calendar.DAY_OF_WEEK) - 1]
}
