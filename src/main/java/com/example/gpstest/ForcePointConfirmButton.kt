/*
 * Shows the confirm button of the force-point prompt. Tapping it closes the prompt, then hands
 * every task, queue, permission and message state from the caller to requestLocationEntry, tagged
 * with the ForcePoint source. The button keeps no state of its own, so what happens after the tap
 * is decided by requestLocationEntry and the states it receives.
 */
package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Confirm action of the force-point prompt. It passes all task and prompt state on to
 * requestLocationEntry, so this parameter list mirrors that call.
 */
@Composable
internal fun ForcePointConfirmButton(
    context: Context,
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    forceRouteMessage: MutableState<String>,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    activeInviteSceneRecordId: MutableState<Int>,
    inviteTaskRunning: MutableState<Boolean>,
    lastTaskDetail: MutableState<String>,
    dismissedForceRouteKey: MutableState<String>,
    deskHomePrefs: SharedPreferences,
    userId: String,
    showForcePointConfirm: MutableState<Boolean>,
    showStartRecordConfirm: MutableState<Boolean>,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    unreadTaskError: MutableState<Boolean>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    refreshedForceRouteRunId: MutableState<Int>,
    testModeEnabled: MutableState<Boolean>,
    inviteQueueStatus: MutableState<InviteQueueStatus>,
    locationPermissionDeniedMessage: MutableState<String>,
    showLocationPermissionDialog: MutableState<LocationPermissionEntry?>,
) {
    // The prompt flag is cleared before the request, so the prompt is already closed when the
    // callee sets any of the dialog states it receives. Watch the renames at the call:
    // forceRouteMessage becomes taskMessage, deskHomePrefs becomes homePrefs and
    // showStartRecordConfirm becomes showStartEntry. Arguments are passed by name, so reordering
    // the parameters above does not change which state goes where.
    TextButton(
        onClick = {
            showForcePointConfirm.value = false
            requestLocationEntry(
                context = context,
                showStartEntry = showStartRecordConfirm,
                coroutineScope = coroutineScope,
                backendBaseUrl = backendBaseUrl,
                homePrefs = deskHomePrefs,
                userId = userId,
                taskMessage = forceRouteMessage,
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
                inviteQueueStatus = inviteQueueStatus,
                locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                showLocationPermissionDialog = showLocationPermissionDialog,
                source = LocationPermissionEntry.ForcePoint,
            )
        },
    ) { Text("确认使用") }
}
