/*
 * Uploads a picked image as a role avatar and reports progress and outcome through Compose state
 * holders owned by the caller. The backend URL is resolved first. The image is then compressed
 * with 300 KB byte limits and a 720 px side limit, and the bytes are sent with a timestamped
 * filename. The asset id and URL are written only when the result is ok; a failure result or an
 * exception only sets the message.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal suspend fun uploadRoleAvatar(
    backendBaseUrl: String,
    context: Context,
    uri: Uri,
    authState: AuthState,
    message: MutableState<String>,
    uploading: MutableState<Boolean>,
    roleAvatarAssetId: MutableState<String>,
    roleAvatarUrl: MutableState<String>
) {
    // A blank argument falls back to the stored backend URL. If that is also blank, the function
    // returns before setting the uploading flag.
    val populatedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (populatedBaseUrl.isBlank()) {
        message.value = "\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u540e\u7aef\u5730\u5740\uff0c\u65e0\u6cd5\u4e0a\u4f20\u89d2\u8272\u5934\u50cf\u3002"
        return
    }

    // The uploading flag is set only after the URL check passes, and the finally block clears it
    // on success, failure or exception.
    uploading.value = true
    message.value = "\u6b63\u5728\u4e0a\u4f20\u89d2\u8272\u5934\u50cf..."
    try {
        val bytes = compressImageForProfileUpload(
            context,
            uri,
            maxStoredBytes = 300 * 1024,
            maxInitialBytes = 300 * 1024,
            maxSidePx = 720
        )
        val result = ProfileImageUploadClient.upload(
            baseUrl = populatedBaseUrl,
            userId = authState.userId,
            filename = "role_avatar_${System.currentTimeMillis()}.jpg",
            bytes = bytes,
            imageKind = "role_avatar"
        )
        if (result.ok) {
            roleAvatarAssetId.value = result.assetId
            roleAvatarUrl.value = result.url
            message.value = "\u89d2\u8272\u5934\u50cf\u4e0a\u4f20\u6210\u529f\u3002"
        } else {
            message.value = result.message
        }
    } catch (exception: Exception) {
        message.value = exception.message ?: "\u89d2\u8272\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\u3002"
    } finally {
        uploading.value = false
    }
}
