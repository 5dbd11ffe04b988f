/*
 * Asks the server to activate one role for the user, then hands the result and the three role
 * states to applyRoleResult.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

suspend fun activateRoleFromApp(
    baseUrl: String,
    currentUserId: String,
    role: MobileUserRole,
    mobileRoles: MutableState<List<MobileUserRole>>,
    activeMobileRole: MutableState<MobileUserRole?>,
    roleMessage: MutableState<String>
) {
    applyRoleResult(
        mobileRoles,
        activeMobileRole,
        roleMessage,
        MobileUserRoleClient.activate(baseUrl, currentUserId, role.id)
    )
}
