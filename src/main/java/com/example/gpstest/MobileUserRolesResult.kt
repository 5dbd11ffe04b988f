/*
 * Carries the outcome of a role request with the roles returned.
 */
package com.example.gpstest

data class MobileUserRolesResult(
    val ok: Boolean,
    val message: String = "",
    val activeRole: MobileUserRole? = null,
    val items: List<MobileUserRole> = emptyList()
)
