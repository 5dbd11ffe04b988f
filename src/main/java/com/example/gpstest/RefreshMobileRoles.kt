/*
 * Fetches the user's role list from the server and hands the result, with the three role states,
 * to applyRoleResult.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

suspend fun refreshMobileRoles(
    baseUrl: String,
    currentUserId: String,
    mobileRoles: MutableState<List<MobileUserRole>>,
    activeMobileRole: MutableState<MobileUserRole?>,
    roleMessage: MutableState<String>
) {
    applyRoleResult(
        mobileRoles,
        activeMobileRole,
        roleMessage,
        MobileUserRoleClient.list(baseUrl, currentUserId)
    )
}
