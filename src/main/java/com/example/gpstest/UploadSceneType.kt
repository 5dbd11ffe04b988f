/*
 * Runs the type change and then the library reload inside the caller's coroutine, reporting each
 * step through the setters. The update's message is shown whatever its outcome. A successful list
 * then replaces the items, while a failed one keeps the old items and only sets the library
 * message.
 */
package com.example.gpstest

import android.content.Context
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope

/**
 * Saves the chosen type, then reloads the library so the drafts show what the server kept, also
 * after a refused change.
 */
internal suspend fun uploadSceneType(
    backendBaseUrl: String,
    authState: AuthState,
    context: Context,
    pendingSyncItem: UserScenePhoto,
    sceneType: String,
    coroutineScope: CoroutineScope,
    setUploading: (Boolean) -> Unit,
    setMessage: (String) -> Unit,
    setLibraryLoading: (Boolean) -> Unit,
    setLibraryItems: (List<UserScenePhoto>) -> Unit,
    setSceneTypeDrafts: (Map<Int, String>) -> Unit,
    setLibraryMessage: (String) -> Unit
) {
    // A blank URL falls back to the stored backend address.
    val resolvedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    setUploading(true)
    setMessage(UserSceneLibraryClient.updateSceneType(resolvedBaseUrl, authState.userId, pendingSyncItem.id, sceneType).message)
    setUploading(false)
    setLibraryLoading(true)
    val library = UserSceneLibraryClient.list(resolvedBaseUrl, authState.userId)
    if (library.ok) {
        setLibraryItems(library.items)
        // Every draft is rebuilt from the server's values, so unsaved choices on other photos are
        // replaced too.
        setSceneTypeDrafts(library.items.associate { item -> item.id to item.sceneType })
    } else {
        setLibraryMessage(library.message)
    }
    setLibraryLoading(false)
}
