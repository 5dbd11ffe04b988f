/*
 * Receives a picked image Uri and forwards it, along with a coroutine scope, a context, two
 * strings and twelve shared MutableState holders, to onInviteImagePicked. Because the holders are
 * shared, any changes that function makes to them are visible wherever the same states are read.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PickedInviteImageHandler(
    val scope: CoroutineScope,
    val context: Context,
    val forceRouteMessage: MutableState<*>,
    val backendBaseUrl: String,
    val userId: String,
    val pendingInviteEstimates: MutableState<*>,
    val activeTaskType: MutableState<*>,
    val activeTaskTriggeredAt: MutableState<*>,
    val inviteTaskRunning: MutableState<*>,
    val unreadTaskError: MutableState<*>,
    val forceRouteStatus: MutableState<*>,
    val lastTaskDetail: MutableState<*>,
    val testModeEnabled: MutableState<*>,
    val activeInviteSceneRecordId: MutableState<*>,
    val dismissedInviteSceneRecordId: MutableState<*>,
    val inviteQueueStatus: MutableState<*>
) : Function1<Any?, Any?> {
    /**
     * The Uri cast is nullable, so a null argument reaches onInviteImagePicked instead of
     * throwing.
     */
    override fun invoke(o: Any?): Any? {
        return DeskHomeScreenKt.onInviteImagePicked(this.scope, this.context, this.forceRouteMessage, this.backendBaseUrl, this.userId, this.pendingInviteEstimates, this.activeTaskType, this.activeTaskTriggeredAt, this.inviteTaskRunning, this.unreadTaskError, this.forceRouteStatus, this.lastTaskDetail, this.testModeEnabled, this.activeInviteSceneRecordId, this.dismissedInviteSceneRecordId, this.inviteQueueStatus, o as Uri?)
    }
}
