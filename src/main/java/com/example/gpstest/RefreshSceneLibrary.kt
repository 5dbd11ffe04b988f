/*
 * Reloads the user's scene photo library from the backend into Compose state. The public overload
 * launches the private suspend loader in the given scope. The loader flags loading, stores the
 * items with per-photo scene-type drafts, and reports failures through the message state.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun refreshSceneLibrary(
    backendBaseUrl: String,
    authState: AuthState,
    context: android.content.Context,
    sceneLibraryLoading: MutableState<Boolean>,
    sceneLibraryItems: MutableState<List<UserScenePhoto>>,
    sceneTypeDrafts: MutableState<Map<Int, String>>,
    sceneLibraryMessage: MutableState<String>
) {
    val resolvedBaseUrl = backendBaseUrl.ifBlank { com.example.gpstest.location.BackendConfigStore.currentBaseUrl(context) }
    // Returns before loading is set, so a missing base URL or user id leaves every state
    // untouched.
    if (resolvedBaseUrl.isBlank() || authState.userId.isBlank()) return
    sceneLibraryLoading.value = true
    val result = UserSceneLibraryClient.list(resolvedBaseUrl, authState.userId)
    if (result.ok) {
        sceneLibraryItems.value = result.items
        // Drafts are rebuilt from server values keyed by photo id, replacing any earlier draft
        // map.
        sceneTypeDrafts.value =
            result.items.associate { item -> item.id to item.sceneType }
        // Only a message starting with this prefix is cleared on success; other messages stay
        // visible.
        if (sceneLibraryMessage.value.startsWith("读取")) {
            sceneLibraryMessage.value = ""
        }
    } else {
        sceneLibraryMessage.value = result.message
    }
    // Cleared after either outcome of the list call.
    sceneLibraryLoading.value = false
}

/**
 * Starts a reload in coroutineScope; message receives the library's errors.
 */
internal fun refreshSceneLibrary(
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    authState: AuthState,
    context: android.content.Context,
    sceneLibraryLoading: MutableState<Boolean>,
    sceneLibraryItems: MutableState<List<UserScenePhoto>>,
    sceneTypeDrafts: MutableState<Map<Int, String>>,
    message: MutableState<String>
) {
    coroutineScope.launch {
        refreshSceneLibrary(backendBaseUrl, authState, context, sceneLibraryLoading, sceneLibraryItems, sceneTypeDrafts, message)
    }
}
