/*
 * Receives a taken photo Bitmap and forwards it, with a coroutine scope, a context, two strings
 * and twelve shared MutableState holders, to onInvitePhotoTaken. It carries the same fields as the
 * picked image handler, though here the context comes after the strings and there it comes before
 * them.
 */
package com.example.gpstest

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class TakenInvitePhotoHandler(
    val scope: CoroutineScope,
    val forceRouteMessage: MutableState<*>,
    val backendBaseUrl: String,
    val userId: String,
    val context: Context,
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
     * The nullable Bitmap cast lets a null result pass through to onInvitePhotoTaken rather than
     * throw.
     */
    override fun invoke(o: Any?): Any? {
        return DeskHomeScreenKt.onInvitePhotoTaken(this.scope, this.forceRouteMessage, this.backendBaseUrl, this.userId, this.context, this.pendingInviteEstimates, this.activeTaskType, this.activeTaskTriggeredAt, this.inviteTaskRunning, this.unreadTaskError, this.forceRouteStatus, this.lastTaskDetail, this.testModeEnabled, this.activeInviteSceneRecordId, this.dismissedInviteSceneRecordId, this.inviteQueueStatus, o as Bitmap?)
    }
}
