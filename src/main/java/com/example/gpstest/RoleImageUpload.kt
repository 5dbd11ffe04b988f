/*
 * Uploads a picked image as a role image, following the avatar flow but with larger limits: a 2 MB
 * initial target, 5 MB stored and allowed caps, and 1800 px per side. On success the asset id and
 * URL go into state. When the server reports a failure that shouldShowPortraitAuditDialog accepts,
 * the message is also copied to portraitAuditDialogMessage so the caller can show a dialog.
 * Exceptions only set the message.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal suspend fun uploadRoleImage(
    backendBaseUrl: String,
    context: Context,
    uri: Uri,
    authState: AuthState,
    message: MutableState<String>,
    uploading: MutableState<Boolean>,
    roleImageAssetId: MutableState<String>,
    roleImageUrl: MutableState<String>,
    portraitAuditDialogMessage: MutableState<String>
) {
    val populatedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    if (populatedBaseUrl.isBlank()) {
        message.value = "\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u540e\u7aef\u5730\u5740\uff0c\u65e0\u6cd5\u4e0a\u4f20\u89d2\u8272\u5f62\u8c61\u56fe\u3002"
        return
    }

    // The uploading flag is raised only after the URL check passes; the finally block clears it
    // whether the upload succeeds, fails or throws.
    uploading.value = true
    message.value = "\u6b63\u5728\u4e0a\u4f20\u89d2\u8272\u5f62\u8c61\u56fe..."
    try {
        val bytes = compressImageForProfileUpload(
            context,
            uri,
            maxStoredBytes = 5 * 1024 * 1024,
            maxInitialBytes = 2 * 1024 * 1024,
            maxSidePx = 1800,
            maxAllowedBytes = 5 * 1024 * 1024
        )
        val result = ProfileImageUploadClient.upload(
            baseUrl = populatedBaseUrl,
            userId = authState.userId,
            filename = "role_image_${System.currentTimeMillis()}.jpg",
            bytes = bytes,
            imageKind = "role_image"
        )
        if (result.ok) {
            roleImageAssetId.value = result.assetId
            roleImageUrl.value = result.url
            message.value = "\u89d2\u8272\u5f62\u8c61\u56fe\u4e0a\u4f20\u6210\u529f\u3002"
        } else {
            message.value = result.message
            // The dialog state is not reset here, so a value set by an earlier call stays until
            // the caller clears it.
            if (shouldShowPortraitAuditDialog(result)) {
                portraitAuditDialogMessage.value = result.message
            }
        }
    } catch (exception: Exception) {
        message.value = exception.message ?: "\u89d2\u8272\u5f62\u8c61\u56fe\u4e0a\u4f20\u5931\u8d25\u3002"
    } finally {
        uploading.value = false
    }
}
