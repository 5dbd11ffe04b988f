/*
 * Runs the desk screen's "force latest point" action as one suspend sequence. The backend URL is
 * resolved first, and a blank URL ends the action before any estimate is opened. When a URL is
 * found, a pending invite estimate is opened and the shared Compose states are switched to a
 * running force-route task. Buffered location points are then uploaded and the backend is asked to
 * force a fresh point. The states are filled from that result, and the estimate opened at the
 * start is settled at the end.
 */
package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.LocationRepository

internal suspend fun deskHomeScreenTriggerForceLatest(
    backendBaseUrl: String,
    deskHomePrefs: SharedPreferences,
    context: Context,
    userId: String,
    forceRouteMessage: MutableState<String>,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    activeInviteSceneRecordId: MutableState<Int>,
    inviteTaskRunning: MutableState<Boolean>,
    lastTaskDetail: MutableState<String>,
    unreadTaskError: MutableState<Boolean>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    dismissedForceRouteKey: MutableState<String>,
    refreshedForceRouteRunId: MutableState<Int>,
    testModeEnabled: MutableState<Boolean>,
    inviteQueueStatus: MutableState<InviteQueueStatus>
) {
    // An explicit base URL wins, and a blank one falls back to the stored backend configuration.
    val effectiveBackendUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (effectiveBackendUrl.isBlank()) {
        forceRouteMessage.value = "还没有后端地址，无法强制取点"
        return
    }
    // The estimate is opened only after the URL check passes, so the early return leaves nothing
    // to settle.
    val estimate = beginPendingInviteEstimate(pendingInviteEstimates)
    forceRouteMessage.value = "正在强制抓取最近点..."
    activeTaskType.value = "强制取点"
    activeTaskTriggeredAt.value = System.currentTimeMillis()
    // Clearing the invite scene id and the running flag marks the active task as a force-route
    // task rather than an invite.
    activeInviteSceneRecordId.value = 0
    inviteTaskRunning.value = false
    lastTaskDetail.value = buildDeskTaskDetail(
        taskType = activeTaskType.value,
        triggeredAt = activeTaskTriggeredAt.value,
        status = null,
        message = forceRouteMessage.value
    )
    unreadTaskError.value = false
    forceRouteStatus.value = ForceRouteTaskStatus(
        hasActiveTask = true,
        triggeredAt = activeTaskTriggeredAt.value,
        title = "强制取点",
        status = "running",
        statusLabel = "任务已触发"
    )
    // The dismissed key is cleared both in memory and in preferences, so a stale key restored
    // later cannot hide the new task's result.
    dismissedForceRouteKey.value = ""
    refreshedForceRouteRunId.value = 0
    deskHomePrefs.edit().remove("dismissed_force_route_key").apply()
    val routeRepository = LocationRepository.getInstance(context)
    // This call is awaited, so buffered points finish uploading before the force request is sent.
    routeRepository.uploadPendingPoints(userId, forceUpload = true)
    val result = ForceRouteClient.forceLatest(
        baseUrl = effectiveBackendUrl,
        userId = userId,
        devMode = testModeEnabled.value
    )
    forceRouteMessage.value = result.message
    // A result without a status keeps the running placeholder set above.
    forceRouteStatus.value = result.status ?: forceRouteStatus.value
    // A server trigger time of 0 or less falls back to the local one; for example, a status with
    // triggeredAt 0 reports the time recorded when the action started.
    lastTaskDetail.value = buildDeskTaskDetail(
        taskType = activeTaskType.value,
        triggeredAt = result.status?.triggeredAt?.takeIf { it > 0L } ?: activeTaskTriggeredAt.value,
        status = result.status,
        message = result.message
    )
    // Either a failed call or an error that deskTaskHasError finds in the status or message raises
    // the unread flag, and it stays false otherwise.
    if (!result.ok || deskTaskHasError(result.status, result.message)) {
        unreadTaskError.value = true
    }
    settlePendingInviteEstimate(
        backendBaseUrl = backendBaseUrl,
        userId = userId,
        context = context,
        inviteQueueStatus = inviteQueueStatus,
        pendingInviteEstimates = pendingInviteEstimates,
        estimate = estimate,
    )
}
