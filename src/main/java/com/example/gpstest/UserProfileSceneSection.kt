/*
 * Shows the signed-in user's scene photos as rows with a thumbnail, a type picker, a status line
 * and a delete button, plus dialogs for a full preview and for delete confirmation. Picking an
 * image reads its bytes, uploads them through UserSceneLibraryClient, shows the returned list and
 * then starts repeated reloads. A LaunchedEffect keyed on the user id runs
 * userProfileSceneLibraryAutoRefresh. The type menu, the delete helpers and the reload paths all
 * receive the same MutableState holders, so they all write into one shared list, draft map and
 * message. The uploading flag belongs to the page and is shared with its other upload controls.
 */
package com.example.gpstest

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.ui.theme.AppMuted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The user's scene photos: upload, type, preview and delete. A new upload is analysed on the
 * server, so the list is reloaded until no photo is pending.
 */
@Composable
internal fun UserProfileSceneSection(
    scope: CoroutineScope,
    backendBaseUrl: String,
    context: Context,
    authState: AuthState,
    message: MutableState<String>,
    uploading: MutableState<Boolean>,
) {
    // True while a library read runs; it replaces the status text with a loading line and hides
    // the empty-list text.
    val sceneLibraryLoading = remember { mutableStateOf(false) }
    val sceneLibraryItems = remember { mutableStateOf<List<UserScenePhoto>>(emptyList()) }
    // Type chosen for each photo, keyed by photo id; it is passed to every reload and to the type
    // menu, and a missing or blank entry shows the placeholder label.
    val sceneTypeDrafts = remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    val sceneLibraryMessage = remember { mutableStateOf("") }
    // Ids of photos whose type menu is open; it is a set, so each row opens and closes its own
    // menu without touching the others.
    val sceneTypeMenuExpanded = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val scenePreview = remember { mutableStateOf<UserScenePhoto?>(null) }
    // A non-null value shows the AlertDialog below; both the dismiss button and onDismissRequest
    // clear it.
    val scenePendingDelete = remember { mutableStateOf<UserScenePhoto?>(null) }
    // A cancelled pick delivers a null uri and does nothing.
    val scenePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                // Set before the file is read, so the pick button and the page's other controls
                // that read this flag stay disabled for the whole read and upload.
                uploading.value = true
                val bytes = readPickedImageBytes(context, uri)
                // Unreadable bytes skip the network call and produce a failed result with an error
                // text, which then goes through the same message path below.
                val result = if (bytes == null) {
                    UserSceneLibraryResult(false, "无法读取所选图片。")
                } else {
                    // A blank page base URL falls back to the stored one; the file name is made
                    // unique per upload from the current time in milliseconds.
                    UserSceneLibraryClient.upload(
                        backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) },
                        authState.userId,
                        "scene_${System.currentTimeMillis()}.jpg",
                        bytes
                    )
                }
                sceneLibraryMessage.value = result.message
                // Cleared before the reloads start, so the button comes back as soon as the upload
                // itself has finished.
                uploading.value = false
                if (result.ok) {
                    // The upload response already carries the list, so it is shown at once; the
                    // reloads then pick up the status changes the server makes later.
                    sceneLibraryItems.value = result.items
                    refreshSceneLibraryRepeatedly(6, backendBaseUrl, authState, context, sceneLibraryItems, sceneTypeDrafts)
                }
            }
        }
    }
    // Restarts whenever the user id changes, so a new account loads its own library.
    LaunchedEffect(authState.userId) {
        userProfileSceneLibraryAutoRefresh(
            scope, backendBaseUrl, authState, context, sceneLibraryLoading, sceneLibraryItems, sceneTypeDrafts,
            sceneLibraryMessage
        )
    }
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) { ProfileSectionTitle("场景库") }
            Button(onClick = { scenePicker.launch("image/*") }, enabled = !uploading.value, content = `ComposableSingletons$MainActivityKt`.lambda_20 as @Composable RowScope.() -> Unit)
        }
        // While loading, the loading line wins over any stored message; a blank result shows no
        // status line at all.
        val status = if (sceneLibraryLoading.value) "正在读取场景库..." else sceneLibraryMessage.value
        if (status.isNotBlank()) Text(status, color = AppMuted, fontSize = 13.sp)
        if (sceneLibraryItems.value.isEmpty() && !sceneLibraryLoading.value) {
            Text("还没有场景照片。", color = AppMuted, fontSize = 13.sp)
        }
        sceneLibraryItems.value.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                AsyncImage(
                    model = item.previewUrl,
                    contentDescription = "场景照片",
                    modifier = Modifier.size(64.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFFFFD4C5))
                        .clickable { scenePreview.value = item },
                    contentScale = ContentScale.Crop
                )
                Column(modifier = Modifier.weight(1f)) {
                    Box {
                        // Adds this photo's id to the open set; dismissing removes only this id.
                        OutlinedButton(onClick = { sceneTypeMenuExpanded.value = sceneTypeMenuExpanded.value + item.id }) {
                            Text(sceneTypeDrafts.value[item.id].orEmpty().ifBlank { "选择类型" })
                        }
                        DropdownMenu(
                            expanded = item.id in sceneTypeMenuExpanded.value,
                            onDismissRequest = { sceneTypeMenuExpanded.value = sceneTypeMenuExpanded.value - item.id }
                        ) {
                            // The menu body gets every state holder it may change: the open set so
                            // it can close itself, the drafts, the list, both message holders and
                            // both flags.
                            with(
                                SceneTypeDropdownContent(
                                    sceneTypeOptions, item, scope, backendBaseUrl, context, authState, sceneTypeMenuExpanded,
                                    sceneTypeDrafts, uploading, message, sceneLibraryLoading, sceneLibraryItems,
                                    sceneLibraryMessage
                                )
                            ) { invoke() }
                        }
                    }
                    // A non-blank failure reason replaces the status label.
                    Text(item.failureReason.ifBlank { item.statusLabel }, color = AppMuted, fontSize = 12.sp)
                }
                TextButton(onClick = { scenePendingDelete.value = item }, content = `ComposableSingletons$MainActivityKt`.lambda_21 as @Composable RowScope.() -> Unit)
            }
        }
    }
    scenePreview.value?.let { item ->
        Dialog(onDismissRequest = { scenePreview.value = null }) { ScenePreviewDialogContent(item, scenePreview)() }
    }
    // The confirm helper receives the pending holder together with the same library states that
    // the reload paths use.
    scenePendingDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { scenePendingDelete.value = null },
            title = `ComposableSingletons$MainActivityKt`.lambda_28 as @Composable () -> Unit,
            text = `ComposableSingletons$MainActivityKt`.lambda_30 as @Composable () -> Unit,
            confirmButton = {
                SceneDeleteDialogConfirmButton(
                    scope, backendBaseUrl, context, authState, item, scenePendingDelete, uploading, message,
                    sceneLibraryLoading, sceneLibraryItems, sceneTypeDrafts, sceneLibraryMessage
                )()
            },
            dismissButton = { SceneDeleteDialogDismissButton(scenePendingDelete)() },
        )
    }
}
