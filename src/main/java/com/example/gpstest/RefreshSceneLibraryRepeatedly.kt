/*
 * Polls the scene library on a timer and copies each successful result into items and scene-type
 * drafts. It stops early once no item is pending.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Reloads the library until no photo is still pending, at most `times` times.
internal suspend fun refreshSceneLibraryRepeatedly(
    times: Int,
    backendBaseUrl: String,
    authState: AuthState,
    context: android.content.Context,
    sceneLibraryItems: MutableState<List<UserScenePhoto>>,
    sceneTypeDrafts: MutableState<Map<Int, String>>
) {
    repeat(times) { index ->
        val delayMs = if (index == 0) 900L else 2500L
        delay(delayMs)
        val resolvedBaseUrl = backendBaseUrl.ifBlank { com.example.gpstest.location.BackendConfigStore.currentBaseUrl(context) }
        // This plain return ends the whole function, not just this pass.
        if (resolvedBaseUrl.isBlank() || authState.userId.isBlank()) return
        val result = UserSceneLibraryClient.list(resolvedBaseUrl, authState.userId)
        // A failed fetch skips to the next pass without changing state.
        if (!result.ok) return@repeat
        sceneLibraryItems.value = result.items
        sceneTypeDrafts.value = result.items.associate { item -> item.id to item.sceneType }
        if (result.items.none { it.availabilityStatus == "pending" }) {
            return
        }
    }
}
