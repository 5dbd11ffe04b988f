/*
 * Runs the first timeline load by passing every state holder unchanged to loadTimeline, with its
 * final argument fixed to true.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun timelineInitialLoad(
    scope: CoroutineScope,
    lastTimelineLoadAt: MutableState<Long>,
    backendBaseUrl: String,
    userId: String,
    context: Context,
    days: MutableState<List<TimelineDay>>,
    pageIndex: MutableIntState,
    message: MutableState<String>
) {
    // The arguments follow loadTimeline's parameter order; only the trailing true is set here.
    loadTimeline(
        scope,
        lastTimelineLoadAt,
        backendBaseUrl,
        userId,
        context,
        days,
        pageIndex,
        message,
        true
    )
}
