/*
 * Fetches the mobile roles for the given auth's user id and passes the result, with the role list,
 * active role and message states, to applyRoleResult.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadMobileRoles(
    baseUrl: String,
    nextAuth: AuthState,
    mobileRoles: MutableState<List<MobileUserRole>>,
    activeMobileRole: MutableState<MobileUserRole?>,
    roleMessage: MutableState<String>
) {
    applyRoleResult(mobileRoles, activeMobileRole, roleMessage, MobileUserRoleClient.list(baseUrl, nextAuth.userId))
}
