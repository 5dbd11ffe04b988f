package com.example.gpstest

import androidx.compose.runtime.MutableState

internal suspend fun refreshForceRouteStatus(
    backendBaseUrl: String,
    forceRouteMessage: MutableState<String>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>
) {
    // Without a backend address no request is made and the current status stays as it is.
    if (backendBaseUrl.isBlank()) {
        forceRouteMessage.value = "还没有设置后端地址，无法刷新任务状态。"
        return
    }
    val result = ForceRouteClient.getStatus(backendBaseUrl, userId = "demo-user")
    forceRouteMessage.value = result.message
    // A response without a status keeps the last known status instead of clearing it.
    forceRouteStatus.value = result.status ?: forceRouteStatus.value
}
