/*
 * Asks the backend to stop today's record plan, copies the returned plan into shared Compose
 * state, and then stops tracking. The public overload only launches the private suspend version in
 * the given scope, so a click handler can call it without suspending. The suspend version picks a
 * base URL. It stops early with a message when the URL or the token is blank. Otherwise it fills
 * the plan, target, editing flag, next event and message before calling onStopTracking.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.BackendConfigStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun stopTodayRecordAndTracking(
    backendBaseUrl: String,
    authToken: String,
    onStopTracking: () -> Unit,
    context: Context,
    todayRecordPlanMessage: MutableState<String>,
    todayRecordPlanSaving: MutableState<Boolean>,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordTarget: MutableState<Int>,
    todayRecordPlanEditing: MutableState<Boolean>,
    recordNextEvent: MutableState<NextCompanionEvent>
) {
    // A blank argument falls back to the stored backend address from BackendConfigStore.
    val baseUrl = if (backendBaseUrl.isBlank()) {
        BackendConfigStore.currentBaseUrl(context)
    } else {
        backendBaseUrl
    }
    // Even when the backend cannot be called, onStopTracking still runs, so tracking ends either
    // way.
    if (baseUrl.isBlank() || authToken.isBlank()) {
        todayRecordPlanMessage.value = "请先登录并设置后端地址。"
        onStopTracking()
        return
    }
    // If stopTodayRecordPlan throws, none of the lines below run, so the saving flag stays true
    // and onStopTracking is not called.
    todayRecordPlanSaving.value = true
    todayRecordPlanMessage.value = ""
    val plan = PointsClient.stopTodayRecordPlan(baseUrl, authToken)
    todayRecordPlan.value = plan
    // The target is clamped into the plan's own range: targetPhotoCount 12 with minTarget 3 and
    // maxSelectable 10 gives 10. coerceIn throws if minTarget exceeds maxSelectable.
    todayRecordTarget.value = plan.targetPhotoCount.coerceIn(plan.minTarget, plan.maxSelectable)
    todayRecordPlanEditing.value = false
    recordNextEvent.value = plan.nextEvent
    todayRecordPlanMessage.value = plan.message
    todayRecordPlanSaving.value = false
    onStopTracking()
}

/**
 * Launches the stop in coroutineScope, so a click handler can call it.
 */
internal fun stopTodayRecordAndTracking(
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    authToken: String,
    onStopTracking: () -> Unit,
    context: Context,
    todayRecordPlanMessage: MutableState<String>,
    todayRecordPlanSaving: MutableState<Boolean>,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordTarget: MutableState<Int>,
    todayRecordPlanEditing: MutableState<Boolean>,
    recordNextEvent: MutableState<NextCompanionEvent>
) {
    coroutineScope.launch {
        stopTodayRecordAndTracking(backendBaseUrl, authToken, onStopTracking, context, todayRecordPlanMessage, todayRecordPlanSaving, todayRecordPlan, todayRecordTarget, todayRecordPlanEditing, recordNextEvent)
    }
}
