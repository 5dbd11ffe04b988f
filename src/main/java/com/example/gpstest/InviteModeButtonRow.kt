/*
 * Renders the two action buttons of the invite mode dialog in one row. Each click first hides the
 * dialog through the shared flag, then hands off to a request function. The first button calls
 * requestForcePointWithCost with the full set of state holders, and the second calls
 * requestPhotoInviteWithCost with just four of them. The composable reads none of this state
 * itself and only passes the references through, so the callees write their results straight into
 * state the caller owns.
 */
package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import kotlinx.coroutines.CoroutineScope

/**
 * Most parameters are never read here; they exist only to be forwarded to
 * requestForcePointWithCost, and showInviteModeDialog is the one state both buttons write.
 */
@Composable
internal fun InviteModeButtonRow(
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
    showInviteModeDialog: MutableState<Boolean>,
    pointSummary: MutableState<PointSummary>,
    testModeEnabled: MutableState<Boolean>,
    showForcePointConfirm: MutableState<Boolean>,
    showStartRecordConfirm: MutableState<Boolean>,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    unreadTaskError: MutableState<Boolean>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    refreshedForceRouteRunId: MutableState<Int>,
    inviteQueueStatus: MutableState<InviteQueueStatus>,
    locationPermissionDeniedMessage: MutableState<String>,
    showLocationPermissionDialog: MutableState<LocationPermissionEntry?>,
    showInvitePointConfirm: MutableState<Boolean>,
    showInviteSourceDialog: MutableState<Boolean>
) {
    // Arrangement.End pushes both buttons to the trailing edge of the row.
    Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        // Both buttons clear the dialog flag before making the request. All arguments are passed
        // by name, so reordering them here changes nothing.
        TextButton(
            onClick = {
                showInviteModeDialog.value = false
                requestForcePointWithCost(
                    pointSummary = pointSummary,
                    testModeEnabled = testModeEnabled,
                    showForcePointConfirm = showForcePointConfirm,
                    context = context,
                    showStartRecordConfirm = showStartRecordConfirm,
                    coroutineScope = coroutineScope,
                    backendBaseUrl = backendBaseUrl,
                    deskHomePrefs = deskHomePrefs,
                    userId = userId,
                    forceRouteMessage = forceRouteMessage,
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
                    inviteQueueStatus = inviteQueueStatus,
                    locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                    showLocationPermissionDialog = showLocationPermissionDialog
                )
            }
        ) { Text("强制点位") }
        // This path is passed no coroutine scope, context, backend URL or user id, only the point
        // summary, the test mode flag and the two invite dialog flags.
        TextButton(
            onClick = {
                showInviteModeDialog.value = false
                requestPhotoInviteWithCost(
                    pointSummary = pointSummary,
                    testModeEnabled = testModeEnabled,
                    showInvitePointConfirm = showInvitePointConfirm,
                    showInviteSourceDialog = showInviteSourceDialog
                )
            }
        ) { Text("照片邀请") }
    }
}
