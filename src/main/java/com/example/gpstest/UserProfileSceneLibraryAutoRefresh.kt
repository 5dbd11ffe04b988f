/*
 * Starts a scene library refresh only when the auth state carries a non-blank user id, forwarding
 * every argument unchanged to refreshSceneLibrary. With a blank id nothing is called, and the
 * loading, items, drafts and message states keep their current values.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun userProfileSceneLibraryAutoRefresh(
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    authState: AuthState,
    context: Context,
    sceneLibraryLoading: MutableState<Boolean>,
    sceneLibraryItems: MutableState<List<UserScenePhoto>>,
    sceneTypeDrafts: MutableState<Map<Int, String>>,
    sceneLibraryMessage: MutableState<String>
) {
    if (authState.userId.isNotBlank()) {
        refreshSceneLibrary(
            coroutineScope,
            backendBaseUrl,
            authState,
            context,
            sceneLibraryLoading,
            sceneLibraryItems,
            sceneTypeDrafts,
            sceneLibraryMessage
        )
    }
}
