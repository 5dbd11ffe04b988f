/*
 * Uploads a picked image into the profile's list of duet photos. It follows the same resolve,
 * compress, upload and report path as the avatar upload, with larger size limits.
 * replacingPhotoIndex names the slot to overwrite, and it is reset to -1 on every exit path.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import kotlin.collections.listOf

internal suspend fun uploadDuetPhoto(
    backendBaseUrl: String,
    context: Context,
    uri: Uri,
    authState: AuthState,
    onProfileChange: (UserProfileState) -> Unit,
    profile: UserProfileState,
    message: MutableState<String>,
    replacingPhotoIndex: MutableIntState,
    uploading: MutableState<Boolean>,
    portraitAuditDialogMessage: MutableState<String>
) {
    val resolvedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (resolvedBaseUrl.isBlank()) {
        message.value = "还没有设置后端地址，无法上传照片。"
        // The reset is repeated here because this early return never reaches the finally block
        // below.
        replacingPhotoIndex.intValue = -1
        return
    }
    uploading.value = true
    message.value = "正在预处理并上传照片..."
    try {
        val compressed = compressImageForProfileUpload(
            context = context,
            uri = uri,
            maxBytes = 10485760,
            targetBytes = 2097152,
            maxDimension = 1800
        )
        val result = ProfileImageUploadClient.upload(
            baseUrl = resolvedBaseUrl,
            userId = authState.userId,
            filename = "duet_${System.currentTimeMillis()}.jpg",
            bytes = compressed,
            imageKind = "duet_photo"
        )
        if (result.ok) {
            // The new URL takes the place of the photo being replaced, or is added after the others.
            val uris = profile.duetPhotoUris
            val index = replacingPhotoIndex.intValue
            // With three photos and index 1, slot 1 takes the new URL and the list stays at three;
            // with index -1 or 5, the URL is appended, making four.
            onProfileChange(profile.copy(duetPhotoUris = if (index in uris.indices) uris.toMutableList().apply { set(index, result.url) } else uris + listOf(result.url)))
            message.value = "照片上传成功。"
        } else {
            message.value = result.message
            if (shouldShowPortraitAuditDialog(result)) {
                portraitAuditDialogMessage.value = result.message
            }
        }
    } catch (error: Exception) {
        message.value = error.message ?: "照片上传失败。"
    } finally {
        // Clearing this in finally means the next pick counts as an addition unless the caller
        // sets an index again.
        replacingPhotoIndex.intValue = -1
        uploading.value = false
    }
}
