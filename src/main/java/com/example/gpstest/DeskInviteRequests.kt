package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Keys of the point rules (PointSummary.behaviors) that price the two kinds of invite.
internal const val ForceLatestBehaviorKey = "force_latest"
internal const val PhotoInviteBehaviorKey = "photo_invite"

/**
 * A rule that costs points, or null when the invite is free: points switched off, no rule, a zero
 * price, or test mode, whose tasks the backend does not charge.
 */
internal fun chargedInviteRule(pointSummary: PointSummary, testModeEnabled: Boolean, key: String): PointBehaviorRule? =
    pointSummary.behaviors[key]?.takeIf { pointSummary.enabled && !testModeEnabled && it.current > 0 }

/**
 * The invite button: the user first picks the kind of invite, each with its own cost prompt.
 */
internal fun requestInviteWithCost(showInviteModeDialog: MutableState<Boolean>) {
    showInviteModeDialog.value = true
}

/**
 * An invite by the latest point asks to confirm its price first, when it has one.
 */
internal fun requestForcePointWithCost(
    pointSummary: MutableState<PointSummary>,
    testModeEnabled: MutableState<Boolean>,
    showForcePointConfirm: MutableState<Boolean>,
    context: Context,
    showStartRecordConfirm: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    deskHomePrefs: SharedPreferences,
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
    inviteQueueStatus: MutableState<InviteQueueStatus>,
    locationPermissionDeniedMessage: MutableState<String>,
    showLocationPermissionDialog: MutableState<LocationPermissionEntry?>
) {
    if (chargedInviteRule(pointSummary.value, testModeEnabled.value, ForceLatestBehaviorKey) != null) {
        showForcePointConfirm.value = true
        return
    }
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
        source = LocationPermissionEntry.ForcePoint
    )
}

/**
 * An invite by photo asks to confirm its price first, when it has one, then lets the user choose
 * the camera or the gallery.
 */
internal fun requestPhotoInviteWithCost(
    pointSummary: MutableState<PointSummary>,
    testModeEnabled: MutableState<Boolean>,
    showInvitePointConfirm: MutableState<Boolean>,
    showInviteSourceDialog: MutableState<Boolean>
) {
    if (chargedInviteRule(pointSummary.value, testModeEnabled.value, PhotoInviteBehaviorKey) != null) {
        showInvitePointConfirm.value = true
    } else {
        showInviteSourceDialog.value = true
    }
}
