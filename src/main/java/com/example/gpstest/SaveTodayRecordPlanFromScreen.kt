package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.BackendConfigStore

/**
 * Resumes a stopped plan or saves today's target, copies the returned plan into screen state, and
 * starts tracking when the plan allows it. A blank base URL falls back to BackendConfigStore. If
 * the URL or token is still blank, only the message is set and nothing is sent. The saving flag
 * goes up before the network call and drops after the state has been updated.
 */
internal suspend fun saveTodayRecordPlanFromScreen(
    backendBaseUrl: String,
    authToken: String,
    onStartTracking: () -> Unit,
    context: Context,
    todayRecordPlanMessage: MutableState<String>,
    todayRecordPlanSaving: MutableState<Boolean>,
    todayRecordPlan: MutableState<TodayRecordPlan>,
    todayRecordTarget: MutableState<Int>,
    todayRecordPlanEditing: MutableState<Boolean>,
    recordNextEvent: MutableState<NextCompanionEvent>,
    showStartRecordConfirm: MutableState<Boolean>,
) {
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (baseUrl.isBlank() || authToken.isBlank()) {
        todayRecordPlanMessage.value = "请先登录并设置后端地址。"
        return
    }
    todayRecordPlanSaving.value = true
    todayRecordPlanMessage.value = ""
    // A stopped plan is resumed instead of being saved again.
    val plan = if (todayRecordPlan.value.recordStopped) {
        PointsClient.resumeTodayRecordPlan(baseUrl, authToken)
    } else {
        PointsClient.saveTodayRecordPlan(
            baseUrl,
            authToken,
            todayRecordTarget.value,
            if (todayRecordPlan.value.lateStartWarning) todayRecordPlan.value.tomorrowDateKey.orEmpty() else "",
        )
    }
    todayRecordPlan.value = plan
    // The server target is clamped into the selectable range. For example, target 12 with
    // minTarget 3 and maxSelectable 10 becomes 10. coerceIn throws if minTarget exceeds
    // maxSelectable.
    todayRecordTarget.value = plan.targetPhotoCount.coerceIn(plan.minTarget, plan.maxSelectable)
    todayRecordPlanEditing.value = false
    recordNextEvent.value = plan.nextEvent
    todayRecordPlanSaving.value = false
    if (plan.canStart) {
        showStartRecordConfirm.value = false
        onStartTracking()
    } else {
        // The server's message is shown when it is non-blank. Otherwise the fixed fallback text is
        // used.
        todayRecordPlanMessage.value = plan.message.ifBlank { "点数不足，请先获取点数。" }
    }
}
