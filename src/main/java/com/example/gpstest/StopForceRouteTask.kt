package com.example.gpstest

import androidx.compose.runtime.MutableState

internal suspend fun stopForceRouteTask(
    backendBaseUrl: String,
    userId: String,
    forceRouteMessage: MutableState<String>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>
) {
    if (backendBaseUrl.isBlank()) {
        forceRouteMessage.value = "还没有设置后端地址，无法停止任务。"
        return
    }
    // With no known status, the stop request is sent with run id 0.
    val runId = forceRouteStatus.value?.runId ?: 0
    forceRouteMessage.value = "正在停止强制取点任务..."
    val result = ForceRouteClient.stop(
        baseUrl = backendBaseUrl,
        userId = userId,
        runId = runId
    )
    forceRouteMessage.value = result.message
    // A response without a status keeps the previous status instead of clearing it.
    forceRouteStatus.value = result.status ?: forceRouteStatus.value
}
