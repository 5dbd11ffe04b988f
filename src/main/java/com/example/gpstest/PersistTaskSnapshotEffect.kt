/*
 * Forwards the desk home preferences and seven task and invite states to persistTaskSnapshot
 * unchanged; it is neither composable nor suspending, so callers choose when it runs.
 */
package com.example.gpstest

import android.content.SharedPreferences

internal fun persistTaskSnapshotEffect(
    deskHomePrefs: SharedPreferences,
    activeTaskType: androidx.compose.runtime.MutableState<String>,
    activeTaskTriggeredAt: androidx.compose.runtime.MutableState<Long>,
    lastTaskDetail: androidx.compose.runtime.MutableState<String>,
    forceRouteMessage: androidx.compose.runtime.MutableState<String>,
    inviteTaskRunning: androidx.compose.runtime.MutableState<Boolean>,
    activeInviteSceneRecordId: androidx.compose.runtime.MutableState<Int>,
    dismissedInviteSceneRecordId: androidx.compose.runtime.MutableState<Int>,
) {
    // Arguments are positional and several share a type, so reordering them would still compile
    // yet pass values to the wrong parameters.
    persistTaskSnapshot(
        deskHomePrefs,
        activeTaskType,
        activeTaskTriggeredAt,
        lastTaskDetail,
        forceRouteMessage,
        inviteTaskRunning,
        activeInviteSceneRecordId,
        dismissedInviteSceneRecordId
    )
}
