package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The way into both jobs that need the device's location: starting today's record opens the plan
 * dialog, an invite by the latest point starts the force-latest task. Without the permission the
 * rationale dialog opens for source instead; its result comes back through DeskHomeScreen's
 * permission launcher and calls this again.
 */
internal fun requestLocationEntry(
    context: Context,
    showStartEntry: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    homePrefs: SharedPreferences,
    userId: String,
    taskMessage: MutableState<String>,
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
    inviteQueueStatus: MutableState<InviteQueueStatus>,
    locationPermissionDeniedMessage: MutableState<String>,
    showLocationPermissionDialog: MutableState<LocationPermissionEntry?>,
    source: LocationPermissionEntry
) {
    if (!hasForegroundLocationPermission(context)) {
        showLocationPermissionDialog.value = source
        return
    }
    locationPermissionDeniedMessage.value = ""
    when (source) {
        LocationPermissionEntry.StartRecord -> showStartEntry.value = true
        LocationPermissionEntry.ForcePoint -> coroutineScope.launch {
            deskHomeScreenTriggerForceLatest(
                backendBaseUrl = backendBaseUrl,
                deskHomePrefs = homePrefs,
                context = context,
                userId = userId,
                forceRouteMessage = taskMessage,
                pendingInviteEstimates = pendingInviteEstimates,
                activeTaskType = activeTaskType,
                activeTaskTriggeredAt = activeTaskTriggeredAt,
                activeInviteSceneRecordId = activeInviteSceneRecordId,
                inviteTaskRunning = inviteTaskRunning,
                lastTaskDetail = lastTaskDetail,
                unreadTaskError = unreadTaskError,
                forceRouteStatus = forceRouteStatus,
                dismissedForceRouteKey = dismissedForceRouteKey,
                refreshedForceRouteRunId = refreshedForceRouteRunId,
                testModeEnabled = testModeEnabled,
                inviteQueueStatus = inviteQueueStatus
            )
        }
    }
}
