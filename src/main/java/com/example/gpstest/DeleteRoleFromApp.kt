/*
 * Asks the server to delete one of the user's roles, then hands the result and the three role
 * states to applyRoleResult.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

suspend fun deleteRoleFromApp(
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
        MobileUserRoleClient.delete(baseUrl, currentUserId, role.id)
    )
}
