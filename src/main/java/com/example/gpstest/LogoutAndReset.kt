/*
 * Logs out on the backend, then clears the auth state, the stored session, the invite-code status
 * and message, and the role list and active role. It finishes by setting a logged-out message.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.TrackingStatus

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.logoutAndReset(
    baseUrl: String,
    token: String,
    context: Context,
    trackingStatus: TrackingStatus,
    onStopTracking: () -> Unit,
    authState: MutableState<AuthState>,
    inviteCodeStatus: MutableState<InviteCodeGateStatus?>,
    inviteCodeMessage: MutableState<String>,
    mobileRoles: MutableState<List<MobileUserRole>>,
    activeMobileRole: MutableState<MobileUserRole?>,
    roleMessage: MutableState<String>
) {
    // The logout result is not checked, so local state is reset whatever this call returns.
    AuthClient.logout(baseUrl, token)
    authState.value = AuthState()
    AuthSessionStore.clear(context)
    inviteCodeStatus.value = null
    inviteCodeMessage.value = ""
    mobileRoles.value = emptyList()
    activeMobileRole.value = null
    roleMessage.value = "已退出登录。"
    // Tracking is stopped only when the passed-in status says it is enabled.
    if (trackingStatus.enabled) onStopTracking()
}
