/*
 * Passes a picked duet photo Uri, together with the captured scope, context, auth, profile and
 * state holders, to onDuetPhotoPicked.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the avatar handler, this one also carries replacingPhotoIndex, an int state it passes
 * through untouched.
 */
internal class DuetPhotoPickResultHandler(
    val scope: CoroutineScope,
    val backendBaseUrl: String,
    val context: Context,
    val authState: AuthState,
    val onProfileChange: (UserProfileState) -> Unit,
    val profileState: UserProfileState,
    val message: MutableState<*>,
    val replacingPhotoIndex: MutableIntState,
    val uploading: MutableState<*>,
    val portraitAuditDialogMessage: MutableState<*>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // A null Uri is forwarded unchanged, so onDuetPhotoPicked decides how to handle it.
        onDuetPhotoPicked(scope, backendBaseUrl, context, authState, onProfileChange, profileState, message, replacingPhotoIndex, uploading, portraitAuditDialogMessage, uri)
    }
}
