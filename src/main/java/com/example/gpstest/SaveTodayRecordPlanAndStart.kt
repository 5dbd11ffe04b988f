/*
 * Checks locally that the available points cover the estimated cost of the chosen target, then
 * saves the plan with that target and refreshes the shared state from the response. If the server
 * allows starting, a first-time plan closes the start confirmation and begins tracking, while an
 * existing plan only leaves edit mode.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal suspend fun saveTodayRecordPlanAndStart(
    backendBaseUrl: String,
    authToken: String,
    context: Context,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordTarget: MutableState<Int>,
    showTodayRecordPointShortage: MutableState<Boolean>,
    todayRecordPlanSaving: MutableState<Boolean>,
    todayRecordPlanMessage: MutableState<String>,
    recordNextEvent: MutableState<NextCompanionEvent>,
    todayRecordPlanEditing: MutableState<Boolean>,
    showStartRecordConfirm: MutableState<Boolean>,
    startTracking: () -> Unit
) {
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (baseUrl.isBlank() || authToken.isBlank()) {
        todayRecordPlanMessage.value = "请先登录并设置后端地址。"
        return
    }
    // The shortage check runs before the saving flag or any request, so a short balance only opens
    // the shortage dialog and changes nothing else.
    val estimatedCost = estimateTodayRecordPointCost(todayRecordPlan.value, todayRecordTarget.value)
    if (todayRecordPlan.value.availablePoints < estimatedCost) {
        showTodayRecordPointShortage.value = true
        return
    }
    // This is read before the response overwrites the plan, because it decides whether this save
    // starts tracking or just ends editing.
    val hadPlan = todayRecordPlan.value.planExists
    todayRecordPlanSaving.value = true
    todayRecordPlanMessage.value = ""
    val response = PointsClient.saveTodayRecordPlan(
        baseUrl,
        authToken,
        todayRecordTarget.value,
        todayRecordPlan.value.tomorrowDateKey.takeIf { todayRecordPlan.value.lateStartWarning }.orEmpty()
    )
    todayRecordPlan.value = response
    todayRecordTarget.value = response.targetPhotoCount.coerceIn(response.minTarget, response.maxSelectable)
    recordNextEvent.value = response.nextEvent
    todayRecordPlanSaving.value = false
    if (response.canStart) {
        if (hadPlan) {
            todayRecordPlanEditing.value = false
        } else {
            showStartRecordConfirm.value = false
            startTracking()
        }
    } else {
        todayRecordPlanMessage.value = response.message.ifBlank { "点数不足，请降低今日目标或先获取点数。" }
    }
}
