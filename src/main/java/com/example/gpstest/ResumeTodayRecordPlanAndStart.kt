/*
 * Asks the backend to resume today's record plan and copies the returned plan, clamped target and
 * next event into the shared Compose state. It then either starts tracking or shows the server's
 * message.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal suspend fun resumeTodayRecordPlanAndStart(
    backendBaseUrl: String,
    authToken: String,
    context: Context,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordPlanSaving: MutableState<Boolean>,
    todayRecordPlanMessage: MutableState<String>,
    todayRecordTarget: MutableState<Int>,
    todayRecordPlanEditing: MutableState<Boolean>,
    recordNextEvent: MutableState<NextCompanionEvent>,
    startTracking: () -> Unit
) {
    // A blank caller URL falls back to the stored backend address. If that address or the token is
    // still blank, only a message is set and no request is made.
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (baseUrl.isBlank() || authToken.isBlank()) {
        todayRecordPlanMessage.value = "请先登录并设置后端地址。"
        return
    }
    todayRecordPlanSaving.value = true
    todayRecordPlanMessage.value = ""
    val response = PointsClient.resumeTodayRecordPlan(baseUrl, authToken)
    todayRecordPlan.value = response
    // Clamps the server target into minTarget..maxSelectable, so 12 with a range of 3..8 becomes
    // 8. coerceIn throws if minTarget exceeds maxSelectable.
    todayRecordTarget.value = response.targetPhotoCount.coerceIn(response.minTarget, response.maxSelectable)
    todayRecordPlanEditing.value = false
    recordNextEvent.value = response.nextEvent
    todayRecordPlanSaving.value = false
    if (response.canStart) {
        startTracking()
    } else {
        todayRecordPlanMessage.value = response.message.ifBlank { "点数不足，请降低今日目标或先获取点数。" }
    }
}
