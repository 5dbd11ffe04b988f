/*
 * Saves today's plan at the largest selectable photo count, with no local point check. The
 * response is handled the same way as in the plain save: a new plan that may start begins
 * tracking, an existing one just leaves edit mode, and a refusal shows the server message.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal suspend fun saveTodayRecordPlanWithCoercedTarget(
    backendBaseUrl: String,
    authToken: String,
    context: Context,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordTarget: MutableState<Int>,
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
    // Use the largest selectable count, kept within the plan's target range.
    val target = todayRecordPlan.value.maxSelectable.coerceIn(todayRecordPlan.value.minTarget, todayRecordPlan.value.maxTarget)
    val hadPlan = todayRecordPlan.value.planExists
    // The target is written before the request so the UI shows the value being saved. After the
    // response, it is replaced by the server's target clamped to minTarget..maxSelectable.
    todayRecordTarget.value = target
    todayRecordPlanSaving.value = true
    todayRecordPlanMessage.value = ""
    val response = PointsClient.saveTodayRecordPlan(
        baseUrl,
        authToken,
        target,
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
