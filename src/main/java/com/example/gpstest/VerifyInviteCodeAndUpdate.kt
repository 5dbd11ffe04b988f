/*
 * Verifies an invite code with the current token and raises a loading flag during the call. A
 * returned status replaces the stored one. On null, the previous status stays and only the message
 * is updated.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.verifyInviteCodeAndUpdate(
    baseUrl: String,
    code: String,
    inviteCodeLoading: MutableState<Boolean>,
    inviteCodeMessage: MutableState<String>,
    authState: MutableState<AuthState>,
    inviteCodeStatus: MutableState<InviteCodeGateStatus?>
) {
    inviteCodeLoading.value = true
    inviteCodeMessage.value = ""
    AuthClient.verifyInviteCode(baseUrl, authState.value.token, code).let { (status, message) ->
        if (status != null) {
            inviteCodeStatus.value = status
            inviteCodeMessage.value = message
        } else {
            inviteCodeMessage.value = message
        }
        // Loading is cleared after either branch.
        inviteCodeLoading.value = false
    }
}
