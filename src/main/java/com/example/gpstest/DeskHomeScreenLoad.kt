/*
 * Refreshes the event map config, then fetches the point summary and today's record plan, writing
 * each result into caller-owned state one after another.
 */
package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope

internal suspend fun deskHomeScreenLoad(
    backendBaseUrl: String,
    authToken: String,
    coroutineScope: CoroutineScope,
    deskHomePrefs: SharedPreferences,
    eventMapSeenKey: String,
    context: Context,
    eventMapConfig: MutableState<EventMapConfigResult>,
    eventMapFocusItemId: MutableState<String>,
    showEventMap: MutableState<Boolean>,
    pointSummary: MutableState<PointSummary>,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordTarget: MutableState<Int>,
    todayRecordPlanEditing: MutableState<Boolean>,
    recordNextEvent: MutableState<NextCompanionEvent>
) {
    // Runs ahead of the URL and token checks below, so it is attempted even when those checks end
    // the load.
    refreshEventMapConfig(
        coroutineScope = coroutineScope,
        backendBaseUrl = backendBaseUrl,
        authToken = authToken,
        deskHomePrefs = deskHomePrefs,
        eventMapSeenKey = eventMapSeenKey,
        context = context,
        eventMapConfig = eventMapConfig,
        eventMapFocusItemId = eventMapFocusItemId,
        showEventMap = showEventMap,
        refresh = true
    )
    // A blank backend URL falls back to the stored one. If that URL or the token is still blank,
    // nothing else loads.
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (baseUrl.isBlank() || authToken.isBlank()) return

    pointSummary.value = PointsClient.get(baseUrl, authToken)

    val plan = PointsClient.getTodayRecordPlan(baseUrl, authToken)
    todayRecordPlan.value = plan
    // Clamps the target, e.g. a target of 12 with minTarget 3 and maxSelectable 10 gives 10.
    // minTarget must not exceed maxSelectable, or coerceIn throws.
    todayRecordTarget.value = plan.targetPhotoCount.coerceIn(plan.minTarget, plan.maxSelectable)
    // With no saved plan yet, the screen opens in editing mode.
    todayRecordPlanEditing.value = !plan.planExists
    recordNextEvent.value = plan.nextEvent
}
