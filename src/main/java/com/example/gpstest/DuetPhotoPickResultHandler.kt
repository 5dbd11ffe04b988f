package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Like the photo card wrapper, plus a MutableIntState placed between the first and second states.
 */
internal class DuetPhotoPickResultHandler(
    val scope: CoroutineScope,
    val text: String,
    val context: Context,
    val authState: AuthState,
    val callback: (UserProfileState) -> Unit,
    val profileState: UserProfileState,
    val firstState: MutableState<*>,
    val intState: MutableIntState,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // uri may be null and is passed on as is; the order of the states must mirror the target.
        onDuetPhotoPicked(scope, text, context, authState, callback, profileState, firstState, intState, secondState, thirdState, uri)
    }
}
