package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Binds scope, context, auth state and five states for the team image picker result.
 */
internal class RoleImagePickResultHandler(
    val scope: CoroutineScope,
    val text: String,
    val context: Context,
    val authState: AuthState,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // A null uri is forwarded unchanged, so the target receives it directly.
        onRoleImagePicked(scope, text, context, authState, firstState, secondState, thirdState, fourthState, fifthState, uri)
    }
}
