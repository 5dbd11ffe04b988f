/*
 * Polls the photo timeline every minute while the coroutine is active. When an item newer than the
 * per-user last-seen time appears and the app is in the background, it posts a new-photo
 * notification.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.AppVisibilityStore
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.NewPhotoNotificationManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.pollNewPhotoTimeline(
    backendBaseUrl: String,
    currentUserId: String,
    context: Context,
    authState: MutableState<AuthState>
) {
    if (!authState.value.isLoggedIn) {
        return
    }

    // A blank backendBaseUrl falls back to the stored backend config; if that is blank too,
    // polling never starts.
    val baseUrl = backendBaseUrl.ifBlank {
        BackendConfigStore.currentBaseUrl(context)
    }
    if (baseUrl.isBlank()) {
        return
    }

    while (isActive) {
        val result = TimelinePhotoClient.getTimeline(baseUrl, currentUserId)
        if (result.ok) {
            // Takes the newest updatedAt across every day's items; an empty timeline gives 0,
            // which skips the checks below.
            val latestUpdatedAt = result.days
                .flatMap { day -> day.items }
                .maxOfOrNull { item -> item.updatedAt }
                ?: 0L
            val lastSeen = NewPhotoNoticeStore.lastSeen(context, currentUserId)
            if (latestUpdatedAt > 0L) {
                // The first poll only records a baseline; later newer photos notify while in background.
                if (lastSeen == 0L) {
                    NewPhotoNoticeStore.saveLastSeen(context, currentUserId, latestUpdatedAt)
                } else if (latestUpdatedAt > lastSeen) {
                    NewPhotoNoticeStore.saveLastSeen(context, currentUserId, latestUpdatedAt)
                    if (AppVisibilityStore.current(context) == "background") {
                        NewPhotoNotificationManager.notifyIfAllowed(context)
                    }
                }
            }
        }
        // A failed fetch waits the same 60 seconds.
        delay(60_000L)
    }
}
