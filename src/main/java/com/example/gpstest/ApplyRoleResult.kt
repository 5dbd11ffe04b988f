package com.example.gpstest

import androidx.compose.runtime.MutableState

/**
 * The message always comes from the result. A failed request carries no roles, so the list and the
 * active role keep what they showed.
 */
internal fun applyRoleResult(
    mobileRoles: MutableState<List<MobileUserRole>>,
    activeMobileRole: MutableState<MobileUserRole?>,
    roleMessage: MutableState<String>,
    result: MobileUserRolesResult
) {
    roleMessage.value = result.message
    if (!result.ok) return
    mobileRoles.value = result.items
    activeMobileRole.value = result.activeRole
}
