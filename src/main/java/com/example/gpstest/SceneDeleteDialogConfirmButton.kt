/*
 * Draws a red delete button that removes one scene photo from the user's scene library on the
 * backend, then reloads the library. On click it first clears the pending item. In a coroutine it
 * then sets the shared uploading flag, calls UserSceneLibraryClient.delete and writes a status
 * message. It refreshes the library only when the delete succeeds, and finally clears the
 * uploading flag.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SceneDeleteDialogConfirmButton(
    private val coroutineScope: CoroutineScope,
    private val backendBaseUrl: String,
    private val context: Context,
    private val authState: AuthState,
    private val item: UserScenePhoto,
    private val scenePendingDelete: MutableState<UserScenePhoto?>,
    private val uploading: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val sceneLibraryLoading: MutableState<Boolean>,
    private val sceneLibraryItems: MutableState<List<UserScenePhoto>>,
    private val sceneTypeDrafts: MutableState<Map<Int, String>>,
    private val sceneLibraryMessage: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
    Button(
colors = ButtonDefaults.buttonColors(
    containerColor = Color(0xFFE5484D),
),
onClick = {
scenePendingDelete.value = null
coroutineScope.launch {
    // A non-blank backendBaseUrl is used as given; a blank one falls back to the stored backend
    // config for this context.
    val backendBase = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    uploading.value = true
    val result = UserSceneLibraryClient.delete(backendBase, authState.userId, item.id)
    // The backend's message is shown as it is; a fixed success or failure text is picked from
    // result.ok only when that message is blank.
    message.value = result.message.ifBlank { if (result.ok) "场景照片已删除。" else "删除失败。" }
    if (result.ok) {
        // The refresh gets the raw backendBaseUrl rather than backendBase, and it reports into
        // sceneLibraryMessage instead of the main message.
        refreshSceneLibrary(
            coroutineScope = coroutineScope,
            backendBaseUrl = backendBaseUrl,
            authState = authState,
            context = context,
            sceneLibraryLoading = sceneLibraryLoading,
            sceneLibraryItems = sceneLibraryItems,
            sceneTypeDrafts = sceneTypeDrafts,
            message = sceneLibraryMessage,
        )
    }
    uploading.value = false
}
}
        ) { Text("删除") }
    }
}
