package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.TrackingStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Returns at once without a stored token; otherwise keeps checking until the scope is cancelled or
 * a logout.
 */
internal suspend fun CoroutineScope.checkAuthPeriodically(
    backendBaseUrl: String,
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
    // Nothing to check without a token
    val token = authState.value.token
    if (token.isBlank()) return
    // Re-check the session every 30 seconds; log out when the backend says so
    while (isActive) {
        // Waits before each check, so the first one runs 30 seconds after start.
        delay(30_000)
        // Re-read every round so a changed backend address is used; a blank one just skips this
        // round.
        val base = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
        if (base.isBlank()) continue
        val asked = authState.value
        val result = AuthClient.me(base, token)
        // Clears every session and role value, and stops tracking only if it is running.
        if (result.shouldLogout) {
            authState.value = AuthState()
            AuthSessionStore.clear(context)
            inviteCodeStatus.value = null
            inviteCodeMessage.value = ""
            mobileRoles.value = emptyList()
            activeMobileRole.value = null
            roleMessage.value = ""
            if (trackingStatus.enabled) onStopTracking()
            break
        }
        // A null state leaves the current session as it is, and so does one changed while the check ran.
        result.state?.takeIf { authState.value == asked }?.let {
            authState.value = it
            AuthSessionStore.save(context, it)
        }
    }
}
