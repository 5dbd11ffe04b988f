/*
 * Passes a picked role image Uri to onRoleImagePicked, together with the captured scope, context,
 * auth state and state holders.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Binds scope, context, auth state and five states for the role image picker result.
 */
internal class RoleImagePickResultHandler(
    val scope: CoroutineScope,
    val backendBaseUrl: String,
    val context: Context,
    val authState: AuthState,
    val message: MutableState<*>,
    val uploading: MutableState<*>,
    val roleImageAssetId: MutableState<*>,
    val roleImageUrl: MutableState<*>,
    val portraitAuditDialogMessage: MutableState<*>
) : (Uri?) -> Unit {
    /**
     * Unlike the avatar and duet handlers, it carries no profile state or onProfileChange. Instead
     * it passes roleImageAssetId and roleImageUrl.
     */
    override fun invoke(uri: Uri?) {
        // The Uri is forwarded as given, null included.
        onRoleImagePicked(scope, backendBaseUrl, context, authState, message, uploading, roleImageAssetId, roleImageUrl, portraitAuditDialogMessage, uri)
    }
}
