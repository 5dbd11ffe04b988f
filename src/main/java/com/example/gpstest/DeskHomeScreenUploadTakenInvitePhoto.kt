/*
 * Turns a camera bitmap into an invite upload. It first encodes the bitmap with encodeInviteJpeg
 * on the Default dispatcher and waits for the bytes. It then hands them to uploadInviteImage
 * together with every shared invite, task and queue state holder it received. This function
 * changes none of that state itself; the state holders are passed through unchanged so that
 * uploadInviteImage can update them.
 */
package com.example.gpstest

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal suspend fun uploadTakenInvitePhoto(
    bitmap: Bitmap,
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
    inviteQueueStatus: MutableState<InviteQueueStatus>
) {
    // Encoding must finish first, because uploadInviteImage takes the finished JPEG bytes rather
    // than the bitmap.
    val imageBytes = encodeInviteJpeg(bitmap)
    // Every argument is forwarded by name. fileName is the same fixed value for every camera
    // upload from this path.
    uploadInviteImage(
        scope = scope,
        backendBaseUrl = backendBaseUrl,
        userId = userId,
        context = context,
        forceRouteMessage = forceRouteMessage,
        pendingInviteEstimates = pendingInviteEstimates,
        activeTaskType = activeTaskType,
        activeTaskTriggeredAt = activeTaskTriggeredAt,
        inviteTaskRunning = inviteTaskRunning,
        unreadTaskError = unreadTaskError,
        forceRouteStatus = forceRouteStatus,
        lastTaskDetail = lastTaskDetail,
        testModeEnabled = testModeEnabled,
        activeInviteSceneRecordId = activeInviteSceneRecordId,
        dismissedInviteSceneRecordId = dismissedInviteSceneRecordId,
        inviteQueueStatus = inviteQueueStatus,
        fileName = "invite-camera.jpg",
        imageBytes = imageBytes
    )
}
