/*
 * Asks the backend to force a fresh point and writes the outcome into the two shared states that
 * the card reads.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

/**
 * 强制取点入口。
 */
internal suspend fun forceLatestFromDemo(
    backendBaseUrl: String,
    userId: String,
    forceRouteMessage: MutableState<String>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>
) {
    if (backendBaseUrl.isBlank()) {
        forceRouteMessage.value = "还没有设置后端地址，无法强制取点。"
        return
    }

    forceRouteMessage.value = "正在强制抓取最近点..."
    val result = ForceRouteClient.forceLatest(backendBaseUrl, userId = userId)
    forceRouteMessage.value = result.message
    // A null status in the result keeps the previous status instead of clearing it.
    forceRouteStatus.value = result.status ?: forceRouteStatus.value
}
