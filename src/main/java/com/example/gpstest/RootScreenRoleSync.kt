/*
 * Loads the current user's mobile roles from the backend and applies them to the shared role
 * state, then refreshes the latest duet photo into the user profile. Nothing happens without a
 * backend address or a logged-in session.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal class RootScreenRoleSync(
    private val backendBaseUrl: String,
    private val currentUserId: String,
    private val context: Context,
    private val authState: MutableState<AuthState>,
    private val mobileRoles: MutableState<List<MobileUserRole>>,
    private val activeMobileRole: MutableState<MobileUserRole?>,
    private val roleMessage: MutableState<String>,
    private val userProfile: MutableState<UserProfileState?>,
) {
    suspend fun run() {
        val base = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
        if (base.isBlank() || !authState.value.isLoggedIn) return
        val result = MobileUserRoleClient.list(
            base,
            currentUserId,
        )
        applyRoleResult(mobileRoles, activeMobileRole, roleMessage, result)
        // This runs only after the role list call has returned and its result has been applied.
        refreshLatestDuetPhoto(backendBaseUrl, context, authState, userProfile, base)
    }
}
