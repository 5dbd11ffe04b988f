package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun loadTimeline(
    backendBaseUrl: String,
    userId: String,
    context: Context,
    daysState: MutableState<List<TimelineDay>>,
    pageIndexState: MutableIntState,
    messageState: MutableState<String>,
) {
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    val result = TimelinePhotoClient.getTimeline(baseUrl, userId)
    if (result.ok) {
        val days = timelinePreviewDays(result.days)
        daysState.value = days
        val pages = buildTimelinePages(days)
        // Keeps the current page when it is still valid; with 5 pages, index 7 becomes 4, and with
        // zero pages it becomes 0.
        pageIndexState.intValue = pageIndexState.intValue.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
        messageState.value = if (days.isEmpty()) "还没有成功生成的照片。" else ""
    } else {
        // On failure only the message changes; days and page index keep their earlier values.
        messageState.value = result.message
    }
}

/**
 * Launches a load in scope. Without force, a load that follows the last one within five seconds is
 * skipped: a resume observer added on first composition fires ON_RESUME right after the first load.
 */
internal fun loadTimeline(
    scope: CoroutineScope,
    lastTimelineLoadAt: MutableState<Long>,
    backendBaseUrl: String,
    userId: String,
    context: Context,
    daysState: MutableState<List<TimelineDay>>,
    pageIndexState: MutableIntState,
    messageState: MutableState<String>,
    force: Boolean,
) {
    val now = System.currentTimeMillis()
    if (!force && now - lastTimelineLoadAt.value < 5_000L) return
    lastTimelineLoadAt.value = now
    // On the main thread whatever the scope's dispatcher, so the states are written where the UI reads them.
    scope.launch(Dispatchers.Main) { loadTimeline(backendBaseUrl, userId, context, daysState, pageIndexState, messageState) }
}

/**
 * Days newest first, each day's photos newest first, so page 0 holds the latest photos and
 * "forward" (a lower page index) moves toward newer days.
 */
internal fun timelinePreviewDays(days: List<TimelineDay>): List<TimelineDay> =
    days.sortedByDescending { it.date }.map { day -> day.copy(items = day.items.sortedByDescending { it.updatedAt }) }

/** Four photos a row and four rows a page, as the page grid lays them out. */
internal const val TIMELINE_COLUMNS = 4
private const val TIMELINE_PAGE_SLOTS = 16

/**
 * Splits the days into pages. Each day starts on a new row (the rest of the previous day's row is
 * filled with spacers), because the page draws a day's date beside the row of its first photo; a
 * day that runs onto a new page shows its date again there.
 */
internal fun buildTimelinePages(days: List<TimelineDay>): List<List<TimelinePageEntry>> {
    val pages = mutableListOf<List<TimelinePageEntry>>()
    var page = mutableListOf<TimelinePageEntry>()
    for (day in days) {
        while (page.size % TIMELINE_COLUMNS != 0) {
            page.add(page.last().copy(showDate = false, isSpacer = true))
        }
        day.items.forEachIndexed { index, item ->
            if (page.size == TIMELINE_PAGE_SLOTS) {
                pages.add(page)
                page = mutableListOf()
            }
            page.add(TimelinePageEntry(day.date, item, showDate = index == 0 || page.isEmpty()))
        }
    }
    if (page.isNotEmpty()) pages.add(page)
    return pages
}
