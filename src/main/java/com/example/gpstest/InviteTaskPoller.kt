/*
 * Polls the backend every five seconds for the status of one invite scene record while the invite
 * task is flagged as running, and mirrors each status message into shared Compose state. A
 * terminal status ends the loop: "done" starts a desk photo refresh, and any other terminal status
 * raises the unread error flag. Clearing the running flag or dismissing this record elsewhere
 * stops polling at the next tick.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.BackendConfigStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun pollInviteTask(
    inviteTaskRunning: MutableState<Boolean>,
    activeInviteSceneRecordId: MutableState<Int>,
    activeTaskTriggeredAt: MutableState<Long>,
    backendBaseUrl: String,
    dismissedInviteSceneRecordId: MutableState<Int>,
    context: Context,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    forceRouteMessage: MutableState<String>,
    lastTaskDetail: MutableState<String>,
    scope: CoroutineScope,
    lastDeskPhotoRefreshAt: MutableState<Long>,
    userId: String,
    authToken: String,
    photosStacked: MutableState<Boolean>,
    deskPhotos: MutableState<List<DeskPhotoSpec>>,
    unreadTaskError: MutableState<Boolean>
) {
    if (!inviteTaskRunning.value || activeInviteSceneRecordId.value <= 0) return
    val recordId = activeInviteSceneRecordId.value
    // A trigger time of zero or less falls back to the current time.
    val startedAt = activeTaskTriggeredAt.value.takeIf { it > 0 } ?: System.currentTimeMillis()
    // 180 polls five seconds apart cap the wait at about fifteen minutes.
    repeat(180) {
        delay(5000)
        if (!inviteTaskRunning.value || dismissedInviteSceneRecordId.value == recordId) {
            inviteTaskRunning.value = false
            return
        }
        val baseUrl = backendBaseUrl.takeIf { it.isNotBlank() } ?: BackendConfigStore.currentBaseUrl(context)
        // Without a base URL this round is skipped, but it still counts toward the 180.
        if (baseUrl.isBlank()) return@repeat
        val result = InviteUploadClient.getManualSceneTheaterStatus(baseUrl, recordId)
        forceRouteStatus.value = null
        forceRouteMessage.value = result.message
        lastTaskDetail.value = buildDeskTaskDetail("邀请", startedAt, null, result.message)
        if (result.inviteStatus in setOf("done", "error", "stopped", "skipped")) {
            inviteTaskRunning.value = false
            if (result.inviteStatus == "done") {
                forceRouteMessage.value = result.message.takeIf { it.isNotBlank() } ?: "邀请剧场已完成，正在刷新照片"
                lastTaskDetail.value = buildDeskTaskDetail("邀请", startedAt, null, forceRouteMessage.value)
                refreshDeskPhotos(scope, lastDeskPhotoRefreshAt, backendBaseUrl, userId, authToken, context, forceRouteMessage, photosStacked, deskPhotos, true, true)
            } else {
                unreadTaskError.value = true
            }
            return
        }
    }
    // Reached only when every poll ended without a terminal status.
    forceRouteMessage.value = "照片已提交，剧场仍在后台生成。稍后可回到首页查看结果"
    inviteTaskRunning.value = false
    lastTaskDetail.value = buildDeskTaskDetail("邀请", startedAt, null, forceRouteMessage.value)
}
