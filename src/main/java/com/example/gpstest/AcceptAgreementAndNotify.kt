/*
 * Accepts the user agreement on the backend with the current token. When a user comes back, its
 * accepted time and version are copied into the auth state and the session is saved. The server
 * message is shown and passed to onDone either way.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.acceptAgreementAndNotify(
    baseUrl: String,
    context: Context,
    onDone: (String) -> Unit,
    authState: MutableState<AuthState>,
    roleMessage: MutableState<String>
) {
    AuthClient.acceptUserAgreement(baseUrl, authState.value.token, "2026-08-06").let { (user, message) ->
        if (user != null) {
            authState.value = authState.value.copy(
                userAgreementAcceptedAt = user.userAgreementAcceptedAt,
                userAgreementVersion = user.userAgreementVersion
            )
            // Saving after the copy means the stored session includes the new agreement fields.
            AuthSessionStore.save(context, authState.value)
            roleMessage.value = message
        } else {
            roleMessage.value = message
        }
        onDone(message)
    }
}
