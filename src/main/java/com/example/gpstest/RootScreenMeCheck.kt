/*
 * Refreshes the login session from the backend's account endpoint, then either adopts the returned
 * session or logs the user out. An adopted session goes into both shared state and persisted
 * session storage. A logout clears the session, invite-code and role state together, and stops
 * tracking if it is running.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.TrackingStatus

internal class RootScreenMeCheck(
    private val backendBaseUrl: String,
    private val context: Context,
    private val trackingStatus: TrackingStatus,
    private val onStopTracking: () -> Unit,
    private val authState: MutableState<AuthState>,
    private val inviteCodeStatus: MutableState<InviteCodeGateStatus?>,
    private val inviteCodeMessage: MutableState<String>,
    private val mobileRoles: MutableState<List<MobileUserRole>>,
    private val activeMobileRole: MutableState<MobileUserRole?>,
    private val roleMessage: MutableState<String>,
) {
    suspend fun run() {
        val base = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
        if (base.isBlank() || authState.value.token.isBlank()) return
        // This snapshot is compared with the current session once the suspending call returns.
        val asked = authState.value
        val result = AuthClient.me(base, asked.token)
        if (result.state != null) {
            // A session changed while the answer was on its way (say, the agreement just accepted)
            // is newer than the answer, so it stays.
            if (authState.value != asked) return
            authState.value = result.state
            AuthSessionStore.save(context, result.state)
        } else if (authState.value.token.isNotBlank() && result.shouldLogout) {
            authState.value = AuthState()
            AuthSessionStore.clear(context)
            inviteCodeStatus.value = null
            inviteCodeMessage.value = ""
            mobileRoles.value = emptyList()
            activeMobileRole.value = null
            roleMessage.value = ""
            if (trackingStatus.enabled) onStopTracking()
        }
    }
}
