/*
 * Uploads a picked image as the user's avatar. It resolves a backend address, compresses the
 * image, sends it through ProfileImageUploadClient, and reports progress and outcome through the
 * caller's Compose state holders. On success, a copy of the profile with the new URL goes to
 * onProfileChange.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal suspend fun uploadAvatar(
    backendBaseUrl: String,
    context: Context,
    uri: Uri,
    authState: AuthState,
    onProfileChange: (UserProfileState) -> Unit,
    profile: UserProfileState,
    message: MutableState<String>,
    uploading: MutableState<Boolean>,
    portraitAuditDialogMessage: MutableState<String>
) {
    // The explicit argument wins, and only a blank one falls back to the stored address; if that
    // is blank too, the upload stops before uploading is ever set.
    val resolvedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (resolvedBaseUrl.isBlank()) {
        message.value = "还没有设置后端地址，无法上传头像。"
        return
    }
    // This is set before the try so the finally block always clears it, whether the upload
    // succeeds, is rejected or throws.
    uploading.value = true
    message.value = "正在压缩并上传头像..."
    try {
        val compressed = compressImageForProfileUpload(
            context = context,
            uri = uri,
            maxBytes = 307200,
            targetBytes = 307200,
            maxDimension = 720
        )
        val result = ProfileImageUploadClient.upload(
            baseUrl = resolvedBaseUrl,
            userId = authState.userId,
            filename = "avatar_${System.currentTimeMillis()}.jpg",
            bytes = compressed,
            imageKind = "avatar"
        )
        if (result.ok) {
            onProfileChange(profile.copy(avatarUri = result.url))
            message.value = "头像上传成功。"
        } else {
            message.value = result.message
            // The rejection text always goes to the status message, and goes into the audit dialog
            // state only when shouldShowPortraitAuditDialog accepts the result.
            if (shouldShowPortraitAuditDialog(result)) {
                portraitAuditDialogMessage.value = result.message
            }
        }
    } catch (error: Exception) {
        // An exception with a null message falls back to a fixed text.
        message.value = error.message ?: "头像上传失败。"
    } finally {
        uploading.value = false
    }
}
