package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun pickInviteImage(
    context: Context,
    uri: Uri,
    forceRouteMessage: MutableState<String>,
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    userId: String,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    inviteTaskRunning: MutableState<Boolean>,
    unreadTaskError: MutableState<Boolean>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    lastTaskDetail: MutableState<String>,
    testModeEnabled: MutableState<Boolean>,
    activeInviteSceneRecordId: MutableState<Int>,
    dismissedInviteSceneRecordId: MutableState<Int>,
    inviteQueueStatus: MutableState<InviteQueueStatus>
) {
    val bytes = withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }
    // A null stream from the resolver and an empty file are both rejected before any upload.
    if (bytes == null || bytes.isEmpty()) {
        forceRouteMessage.value = "没有读取到照片内容，请重新选择"
        return
    }
    // The upload always uses this fixed name, whatever the picked file was called.
    val fileName = "invite-photo.jpg"
    uploadInviteImage(
        coroutineScope,
        backendBaseUrl,
        userId,
        context,
        forceRouteMessage,
        pendingInviteEstimates,
        activeTaskType,
        activeTaskTriggeredAt,
        inviteTaskRunning,
        unreadTaskError,
        forceRouteStatus,
        lastTaskDetail,
        testModeEnabled,
        activeInviteSceneRecordId,
        dismissedInviteSceneRecordId,
        inviteQueueStatus,
        fileName,
        bytes
    )
}

private suspend fun refreshDeskPhotos(
    backendBaseUrl: String,
    userId: String,
    authToken: String,
    animated: Boolean,
    context: Context,
    forceRouteMessage: MutableState<String>,
    photosStacked: MutableState<Boolean>,
    deskPhotos: MutableState<List<DeskPhotoSpec>>
) {
    // A blank URL argument falls back to the stored backend config.
    val effectiveDeskPhotoBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (effectiveDeskPhotoBaseUrl.isBlank()) {
        forceRouteMessage.value = "还没有后端地址，无法刷新照片"
        return
    }
    val result = DeskPhotoClient.getPhotos(effectiveDeskPhotoBaseUrl, userId)
    if (!result.ok) {
        forceRouteMessage.value = result.message
        return
    }
    val eventItems = EventMapClient.getPhotoItems(effectiveDeskPhotoBaseUrl, authToken)
    // Event-map photo items replace the desk photos whenever any exist, so the desk list is only a
    // fallback. A failed getPhotos call still returns early, before event items are fetched.
    val finalItems = eventItems.ifEmpty { result.items }
    if (!animated) {
        deskPhotos.value = finalItems
        return
    }
    // Stack first, wait 470 ms, swap the list, then wait 80 ms before unstacking, so the swap
    // happens while the photos are stacked.
    photosStacked.value = true
    kotlinx.coroutines.delay(470)
    deskPhotos.value = finalItems
    kotlinx.coroutines.delay(80)
    photosStacked.value = false
}

private suspend fun refreshEventMapConfig(
    backendBaseUrl: String,
    authToken: String,
    deskHomePrefs: SharedPreferences,
    eventMapSeenKey: String,
    autoOpenNewEvent: Boolean,
    context: Context,
    eventMapConfig: MutableState<EventMapConfigResult>,
    eventMapFocusItemId: MutableState<String>,
    showEventMap: MutableState<Boolean>
) {
    val effectiveBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    val config = EventMapClient.getConfig(effectiveBaseUrl, authToken)
    eventMapConfig.value = config
    if (!config.enabled || config.latestItemId.isBlank()) return

    val seen = deskHomePrefs.getString(eventMapSeenKey, "").orEmpty()
    // With no stored id yet, record the current latest item without opening the map, so only items
    // that appear after the first check can trigger it.
    if (seen.isBlank()) {
        deskHomePrefs.edit().putString(eventMapSeenKey, config.latestItemId).apply()
        return
    }
    // The seen id advances only when the map is auto-opened; with autoOpenNewEvent off, a newer
    // item stays unseen and opens on a later call with it on.
    if (autoOpenNewEvent && seen != config.latestItemId) {
        deskHomePrefs.edit().putString(eventMapSeenKey, config.latestItemId).apply()
        eventMapFocusItemId.value = config.latestItemId
        showEventMap.value = true
    }
}
