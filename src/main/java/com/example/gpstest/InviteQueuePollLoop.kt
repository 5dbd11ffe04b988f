/*
 * Loops until the given scope is cancelled, pruning stale invite estimates, resetting an expired
 * queue status and refreshing the status through refreshInviteQueueStatus.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// 每 5 秒清理超过 30 分钟的邀请预估，并在没有预估时刷新邀请队列状态
internal suspend fun pollInviteQueue(
    scope: CoroutineScope,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    inviteQueueStatus: MutableState<InviteQueueStatus>,
    backendBaseUrl: String,
    userId: String,
    context: Context
) {
    while (scope.isActive) {
        val now = System.currentTimeMillis()
        // One `now` serves both checks. 30 * 60 * 1000L is 1,800,000 ms, so an estimate 1,799,999
        // ms old stays and one 1,800,000 ms old is dropped.
        pendingInviteEstimates.value = pendingInviteEstimates.value.filter { now - it.startedAt < 30 * 60 * 1000L }
        // An expiresAt of 0 or less means the status never expires here.
        if (inviteQueueStatus.value.expiresAt > 0L && now >= inviteQueueStatus.value.expiresAt) {
            inviteQueueStatus.value = InviteQueueStatus(true)
        }
        if (pendingInviteEstimates.value.isEmpty()) {
            refreshInviteQueueStatus(
                backendBaseUrl = backendBaseUrl,
                userId = userId,
                context = context,
                inviteQueueStatus = inviteQueueStatus
            )
        }
        delay(5_000L)
    }
}
