package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The text of the task-status dialog: which task ran and when, the backend's state of it when
 * there is one, and the last message.
 */
internal fun buildDeskTaskDetail(taskType: String, triggeredAt: Long, status: ForceRouteTaskStatus?, message: String?): String = buildString {
    append("任务：").append(taskType.ifBlank { "无" })
    if (triggeredAt > 0L) append("\n触发时间：").append(SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(Date(triggeredAt)))
    if (status != null) {
        status.statusLabel.ifBlank { status.status }.takeIf { it.isNotBlank() }?.let { append("\n状态：").append(it) }
        status.stepLabel.ifBlank { status.step }.takeIf { it.isNotBlank() }?.let { append("\n步骤：").append(it) }
        if (status.latestMessage.isNotBlank()) append("\n进度：").append(status.latestMessage)
        if (status.error.isNotBlank()) append("\n错误：").append(status.error)
        status.forceRemaining?.let { append("\n今日剩余 ").append(it).append(" 次") }
    }
    if (!message.isNullOrBlank()) append("\n").append(message)
}

/**
 * A task failed when its backend status says so, or when the message is a failure text or a bare
 * HTTP code, which is what the clients report when the backend gives no detail.
 */
internal fun deskTaskHasError(status: ForceRouteTaskStatus?, message: String?): Boolean {
    if (status != null && (status.error.isNotBlank() || status.status in setOf("error", "failed", "stopped", "skipped"))) return true
    val text = message.orEmpty().trim()
    return text.isNotEmpty() && (text.all { it.isDigit() } || listOf("失败", "错误", "异常", "不足", "没有", "超时", "无法").any { it in text })
}

/**
 * Identifies one state of one force-route run, so a dismissed state stays hidden across restarts.
 */
internal fun dismissKey(status: ForceRouteTaskStatus): String = "${status.runId}:${status.triggeredAt}:${status.status}"

/**
 * The user has read the task state: the error mark goes, and a finished task is remembered as
 * dismissed (the force-route one also in prefs).
 */
@Suppress("UNUSED_PARAMETER")
internal fun acknowledgeTaskStatus(
    prefs: SharedPreferences,
    unreadTaskError: MutableState<Boolean>,
    dismissedForceRouteKey: MutableState<String>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    lastTaskDetail: MutableState<String>,
    taskMessage: MutableState<String>,
    inviteTaskRunning: MutableState<Boolean>,
    activeInviteSceneRecordId: MutableState<Int>,
    dismissedInviteSceneRecordId: MutableState<Int>,
    status: ForceRouteTaskStatus?
) {
    unreadTaskError.value = false
    if (status != null && !status.hasActiveTask) {
        dismissedForceRouteKey.value = dismissKey(status)
        prefs.edit().putString("dismissed_force_route_key", dismissedForceRouteKey.value).apply()
    }
    if (!inviteTaskRunning.value && activeInviteSceneRecordId.value > 0) {
        dismissedInviteSceneRecordId.value = activeInviteSceneRecordId.value
    }
}

/**
 * Keeps the task state over a restart; DeskHomeScreen reads these keys back when it starts.
 */
internal fun persistTaskSnapshot(
    deskHomePrefs: SharedPreferences,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    lastTaskDetail: MutableState<String>,
    forceRouteMessage: MutableState<String>,
    inviteTaskRunning: MutableState<Boolean>,
    activeInviteSceneRecordId: MutableState<Int>,
    dismissedInviteSceneRecordId: MutableState<Int>
) {
    deskHomePrefs.edit()
        .putString("active_task_type", activeTaskType.value)
        .putLong("active_task_triggered_at", activeTaskTriggeredAt.value)
        .putString("last_task_detail", lastTaskDetail.value)
        .putString("force_route_message", forceRouteMessage.value)
        .putBoolean("invite_task_running", inviteTaskRunning.value)
        .putInt("active_invite_scene_record_id", activeInviteSceneRecordId.value)
        .putInt("dismissed_invite_scene_record_id", dismissedInviteSceneRecordId.value)
        .apply()
}

/**
 * A local estimate shown in the invite pill from the moment a task is sent until the backend's
 * queue knows it.
 */
internal fun beginPendingInviteEstimate(pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>): PendingInviteEstimate {
    val estimate = PendingInviteEstimate(id = System.nanoTime(), startedAt = System.currentTimeMillis())
    pendingInviteEstimates.value = pendingInviteEstimates.value + estimate
    return estimate
}

/**
 * The task has reached the backend (or failed): its queue replaces the local estimate.
 */
internal suspend fun settlePendingInviteEstimate(
    backendBaseUrl: String,
    userId: String,
    context: Context,
    inviteQueueStatus: MutableState<InviteQueueStatus>,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    estimate: PendingInviteEstimate
) {
    refreshInviteQueueStatus(backendBaseUrl, userId, context, inviteQueueStatus)
    pendingInviteEstimates.value = pendingInviteEstimates.value.filterNot { it.id == estimate.id }
}

/**
 * A failed fetch keeps the last known queue.
 */
internal suspend fun refreshInviteQueueStatus(
    backendBaseUrl: String,
    userId: String,
    context: Context,
    inviteQueueStatus: MutableState<InviteQueueStatus>
) {
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (baseUrl.isBlank()) return
    val status = InviteQueueClient.getStatus(baseUrl, userId)
    if (status.ok) inviteQueueStatus.value = status
}

/**
 * The desk's status refresh for its own user; a blank URL falls back to the stored backend.
 */
internal suspend fun forceRouteRefresh(
    backendBaseUrl: String,
    userId: String,
    context: Context,
    forceRouteMessage: MutableState<String>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>
) {
    refreshForceRouteStatus(backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }, forceRouteMessage, forceRouteStatus, userId)
}
