/*
 * Holds the arguments for one location-permission result and passes them, together with the result
 * map, to onLocationPermissionResult when invoked. The states are stored with star types and
 * forwarded by position. The field order here must therefore match the target's parameter order,
 * and a swapped pair of states would not be caught at this point.
 */
package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captures context, preferences, a scope, two strings and sixteen states for one later call.
 */
class LocationPermissionResultHandler(
    val context: Context,
    val showStartEntry: MutableState<*>,
    val locationPermissionDeniedMessage: MutableState<*>,
    val showLocationPermissionDialog: MutableState<*>,
    val coroutineScope: CoroutineScope,
    val backendBaseUrl: String,
    val homePrefs: SharedPreferences,
    val userId: String,
    val taskMessage: MutableState<*>,
    val pendingInviteEstimates: MutableState<*>,
    val activeTaskType: MutableState<*>,
    val activeTaskTriggeredAt: MutableState<*>,
    val activeInviteSceneRecordId: MutableState<*>,
    val inviteTaskRunning: MutableState<*>,
    val lastTaskDetail: MutableState<*>,
    val unreadTaskError: MutableState<*>,
    val forceRouteStatus: MutableState<*>,
    val dismissedForceRouteKey: MutableState<*>,
    val refreshedForceRouteRunId: MutableState<*>,
    val testModeEnabled: MutableState<*>,
    val inviteQueueStatus: MutableState<*>
) : Function1<Any?, Any?> {
    /**
     * The map goes last, after the stored values in declaration order. Whatever the target returns
     * is returned as is.
     */
    override fun invoke(o: Any?): Any? {
        // The single argument must be a non-null Map; null or another type throws before the
        // target touches any state.
        return DeskHomeScreenKt.onLocationPermissionResult(this.context, this.showStartEntry, this.locationPermissionDeniedMessage, this.showLocationPermissionDialog, this.coroutineScope, this.backendBaseUrl, this.homePrefs, this.userId, this.taskMessage, this.pendingInviteEstimates, this.activeTaskType, this.activeTaskTriggeredAt, this.activeInviteSceneRecordId, this.inviteTaskRunning, this.lastTaskDetail, this.unreadTaskError, this.forceRouteStatus, this.dismissedForceRouteKey, this.refreshedForceRouteRunId, this.testModeEnabled, this.inviteQueueStatus, o as Map<*, *>)
    }
}
