package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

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
        val list = timelinePreviewDays(result.days)
        daysState.value = list
        val pages = buildTimelinePages(list)
        // Keeps the current page when it is still valid; with 5 pages, index 7 becomes 4, and with
        // zero pages it becomes 0.
        pageIndexState.intValue = pageIndexState.intValue.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
        messageState.value = if (list.isEmpty()) "还没有成功生成的照片。" else ""
    } else {
        // On failure only the message changes; days and page index keep their earlier values.
        messageState.value = result.message
    }
}
