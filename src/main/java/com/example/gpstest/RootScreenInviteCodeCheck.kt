/*
 * Checks the logged-in user's invite code status against the backend and publishes the status, a
 * message and a loading flag through shared Compose state. Each run first clears the previous
 * status and message, so a logged-out user or a missing backend address never keeps an old result.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal class RootScreenInviteCodeCheck(
    private val backendBaseUrl: String,
    private val inviteCodeStatus: MutableState<InviteCodeGateStatus?>,
    private val inviteCodeMessage: MutableState<String>,
    private val authState: MutableState<AuthState>,
    private val context: Context,
    private val inviteCodeLoading: MutableState<Boolean>,
) {
    suspend fun run() {
        inviteCodeStatus.value = null
        inviteCodeMessage.value = ""
        if (!authState.value.isLoggedIn) return
        val base = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
        if (base.isBlank()) {
            inviteCodeMessage.value = "还没有设置后端地址，无法检查邀请码。"
            return
        }
        inviteCodeLoading.value = true
        // The client answers with a pair of the status, which may be null, and the message to
        // show.
        val result = AuthClient.inviteCodeStatus(base, authState.value.token)
        inviteCodeStatus.value = result.first
        inviteCodeMessage.value = result.second
        inviteCodeLoading.value = false
    }
}
