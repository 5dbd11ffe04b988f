/*
 * Builds the dropdown entries that let a user pick a scene type for one photo, and starts saving
 * that pick. A click on an entry closes that photo's menu and records the pick as a draft keyed by
 * the photo id. It then launches uploadSceneType on the given scope, passing setters so the upload
 * can update the shared upload, message and library state. SceneTypeOptionText draws each entry's
 * label.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The state holders are shared with the caller, and this class changes them only by assigning new
 * values.
 */
internal class SceneTypeDropdownContent(
    private val sceneTypeOptions: List<String>,
    private val item: UserScenePhoto,
    private val coroutineScope: CoroutineScope,
    private val backendBaseUrl: String,
    private val context: Context,
    private val authState: AuthState,
    private val sceneTypeMenuExpandedState: MutableState<Set<Int>>,
    private val sceneTypeDraftsState: MutableState<Map<Int, String>>,
    private val uploadingState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val sceneLibraryLoadingState: MutableState<Boolean>,
    private val sceneLibraryItemsState: MutableState<List<UserScenePhoto>>,
    private val sceneLibraryMessageState: MutableState<String>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The expanded set and drafts map are copied, changed and reassigned rather than edited in
        // place, because only assigning a new value to a MutableState notifies Compose.
        sceneTypeOptions.forEach { sceneType ->
            DropdownMenuItem(
                text = { SceneTypeOptionText(sceneType) },
                onClick = {
                    val currentExpanded = sceneTypeMenuExpandedState.value.toMutableSet()
                    currentExpanded.remove(item.id)
                    sceneTypeMenuExpandedState.value = currentExpanded
                    val nextDrafts = sceneTypeDraftsState.value.toMutableMap()
                    nextDrafts[item.id] = sceneType
                    sceneTypeDraftsState.value = nextDrafts
                    coroutineScope.launch {
                        // The upload starts after the state writes, so the menu closes and the
                        // draft shows before any network work; the click handler returns without
                        // waiting.
                        uploadSceneType(
                            backendBaseUrl = backendBaseUrl,
                            authState = authState,
                            context = context,
                            pendingSyncItem = item,
                            sceneType = sceneType,
                            coroutineScope = coroutineScope,
                            setUploading = { uploadingState.value = it },
                            setMessage = { messageState.value = it },
                            setLibraryLoading = { sceneLibraryLoadingState.value = it },
                            setLibraryItems = { sceneLibraryItemsState.value = it },
                            setSceneTypeDrafts = { sceneTypeDraftsState.value = it },
                            setLibraryMessage = { sceneLibraryMessageState.value = it },
                        )
                    }
                }
            )
        }
    }
}

/**
 * The types a scene photo can be given; the server keeps the chosen text as it is.
 */
internal val sceneTypeOptions = listOf("室内", "户外", "街道", "其他")

@Composable
internal fun SceneTypeOptionText(sceneType: String) {
    // Each label uses a fixed 14 sp size.
    Text(sceneType, fontSize = 14.sp)
}
