/*
 * Polls task status every 5 seconds until the scope is cancelled, writing into the same states
 * that the card and forceLatestFromDemo use.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 每 5 秒轮询一次后端任务状态。
 */
internal suspend fun CoroutineScope.pollForceRouteStatus(
    backendBaseUrl: String,
    userId: String,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    forceRouteMessage: MutableState<String>
) {
    while (isActive) {
        if (backendBaseUrl.isNotBlank()) {
            val statusResult = ForceRouteClient.getStatus(backendBaseUrl, userId = userId)
            // On failure a message is set only while no status is known, so an earlier status
            // stays on screen.
            if (statusResult.ok) {
                forceRouteStatus.value = statusResult.status
            } else if (forceRouteStatus.value == null) {
                forceRouteMessage.value = statusResult.message
            }
        }
        delay(5_000L)
    }
}
