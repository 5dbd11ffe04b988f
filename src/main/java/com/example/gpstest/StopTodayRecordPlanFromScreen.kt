package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.BackendConfigStore

/**
 * Stops today's record plan on the backend, copies the returned plan into the same screen state
 * that saving uses, and then stops tracking. The base URL fallback and the blank-credential early
 * return match the save path.
 */
internal suspend fun stopTodayRecordPlanFromScreen(
    backendBaseUrl: String,
    authToken: String,
    onStopTracking: () -> Unit,
    context: Context,
    todayRecordPlanMessage: MutableState<String>,
    todayRecordPlanSaving: MutableState<Boolean>,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordTarget: MutableState<Int>,
    todayRecordPlanEditing: MutableState<Boolean>,
    recordNextEvent: MutableState<NextCompanionEvent>,
) {
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (baseUrl.isBlank() || authToken.isBlank()) {
        todayRecordPlanMessage.value = "请先登录并设置后端地址。"
        return
    }
    todayRecordPlanSaving.value = true
    todayRecordPlanMessage.value = ""
    val plan = PointsClient.stopTodayRecordPlan(baseUrl, authToken)
    todayRecordPlan.value = plan
    todayRecordTarget.value = plan.targetPhotoCount.coerceIn(plan.minTarget, plan.maxSelectable)
    todayRecordPlanEditing.value = false
    recordNextEvent.value = plan.nextEvent
    todayRecordPlanSaving.value = false
    // This is called after every successful stop, with no check on the returned plan, unlike the
    // canStart check that gates starting.
    onStopTracking()
}
