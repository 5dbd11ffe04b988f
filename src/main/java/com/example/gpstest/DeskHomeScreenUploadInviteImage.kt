/*
 * Uploads a photo as an invite for the current scene and tracks it on the desk screen through
 * shared Compose states. The wrapper resets the active scene id and launches the suspend routine
 * in the given scope. The routine resolves the backend URL, opens a pending invite estimate and
 * marks an invite task as running. It then uploads the bytes and stores the returned scene record
 * id and message. On a submission accepted with both ids it shows a waiting message, and on
 * failure it stops the task and flags the error. The estimate is settled at the end.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.BackendConfigStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drives the invite upload from start to finish; the running flag stays true on success so the
 * task can be followed through the scene record id.
 */
internal suspend fun deskHomeScreenUploadInviteImage(
    backendBaseUrl: String,
    userId: String,
    filename: String,
    bytes: ByteArray,
    context: Context,
    forceRouteMessage: MutableState<String>,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    inviteTaskRunning: MutableState<Boolean>,
    unreadTaskError: MutableState<Boolean>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    lastTaskDetail: MutableState<String>,
    testModeEnabled: MutableState<Boolean>,
    activeInviteSceneRecordId: MutableState<Int>,
    dismissedInviteSceneRecordId: MutableState<Int>,
    inviteQueueStatus: MutableState<InviteQueueStatus>
) {
    // A blank parameter falls back to the stored URL; a blank result stops before the estimate or
    // any task state changes.
    val effectiveBackendUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (effectiveBackendUrl.isBlank()) {
        forceRouteMessage.value = "还没有后端地址，无法上传邀请照片"
        return
    }
    val estimate = beginPendingInviteEstimate(pendingInviteEstimates)
    forceRouteMessage.value = "正在上传照片，并邀请TA来到当前场景..."
    activeTaskType.value = "邀请"
    activeTaskTriggeredAt.value = System.currentTimeMillis()
    inviteTaskRunning.value = true
    unreadTaskError.value = false
    // An invite task shows no force-route card, so any earlier status is dropped.
    forceRouteStatus.value = null
    lastTaskDetail.value = buildDeskTaskDetail(
        taskType = activeTaskType.value,
        triggeredAt = activeTaskTriggeredAt.value,
        status = null,
        message = forceRouteMessage.value
    )
    val result = InviteUploadClient.uploadManualScene(
        baseUrl = effectiveBackendUrl,
        userId = userId,
        filename = filename,
        bytes = bytes,
        devMode = testModeEnabled.value
    )
    // Cleared again after the upload returns, so a status set while the upload was suspended does
    // not linger.
    forceRouteStatus.value = null
    forceRouteMessage.value = result.message
    activeInviteSceneRecordId.value = result.sceneRecordId
    // Resetting the dismissed id to 0 lets the new scene record show even if an earlier one was
    // dismissed.
    dismissedInviteSceneRecordId.value = 0
    lastTaskDetail.value = buildDeskTaskDetail(
        taskType = activeTaskType.value,
        triggeredAt = activeTaskTriggeredAt.value,
        status = null,
        message = result.message
    )
    // Only this branch ends the task, so a successful upload leaves inviteTaskRunning true.
    if (!result.ok || deskTaskHasError(null, result.message)) {
        inviteTaskRunning.value = false
        unreadTaskError.value = true
    }
    // The waiting message needs both ids above 0; a result with ok true but a scene record id of 0
    // keeps the server message.
    if (result.ok && result.sceneRecordId > 0 && result.triggerJobId > 0) {
        forceRouteMessage.value = "邀请任务已提交，正在等待剧场生成..."
        lastTaskDetail.value = buildDeskTaskDetail(
            taskType = activeTaskType.value,
            triggeredAt = activeTaskTriggeredAt.value,
            status = null,
            message = forceRouteMessage.value
        )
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

/**
 * Launches the upload in scope, so an activity result can hand over its image. The new invite has
 * no scene record yet, so the task poller does not follow the previous one meanwhile.
 */
internal fun uploadInviteImage(
    scope: CoroutineScope,
    backendBaseUrl: String,
    userId: String,
    context: Context,
    forceRouteMessage: MutableState<String>,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    inviteTaskRunning: MutableState<Boolean>,
    unreadTaskError: MutableState<Boolean>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    lastTaskDetail: MutableState<String>,
    testModeEnabled: MutableState<Boolean>,
    activeInviteSceneRecordId: MutableState<Int>,
    dismissedInviteSceneRecordId: MutableState<Int>,
    inviteQueueStatus: MutableState<InviteQueueStatus>,
    fileName: String,
    imageBytes: ByteArray
) {
    activeInviteSceneRecordId.value = 0
    scope.launch {
        // The arguments are positional and follow the callee's order, which puts filename and
        // bytes before context, unlike this wrapper's own parameter order.
        deskHomeScreenUploadInviteImage(
            backendBaseUrl, userId, fileName, imageBytes, context, forceRouteMessage, pendingInviteEstimates, activeTaskType, activeTaskTriggeredAt,
            inviteTaskRunning, unreadTaskError, forceRouteStatus, lastTaskDetail, testModeEnabled, activeInviteSceneRecordId, dismissedInviteSceneRecordId, inviteQueueStatus
        )
    }
}
