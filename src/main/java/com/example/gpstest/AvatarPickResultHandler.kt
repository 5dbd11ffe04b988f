/*
 * Holds the inputs an avatar pick needs and passes them, along with the picked Uri, to
 * onAvatarPicked. Every captured value is fixed when the handler is built, so each pick reuses the
 * same scope, context and state holders.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AvatarPickResultHandler(
    val scope: CoroutineScope,
    val backendBaseUrl: String,
    val context: Context,
    val authState: AuthState,
    val onProfileChange: (UserProfileState) -> Unit,
    val profileState: UserProfileState,
    val message: MutableState<*>,
    val uploading: MutableState<*>,
    val portraitAuditDialogMessage: MutableState<*>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // The Uri is passed on exactly as received, null included, so onAvatarPicked decides what
        // an empty pick means.
        onAvatarPicked(scope, backendBaseUrl, context, authState, onProfileChange, profileState, message, uploading, portraitAuditDialogMessage, uri)
    }
}
