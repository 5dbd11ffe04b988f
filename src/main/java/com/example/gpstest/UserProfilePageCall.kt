/*
 * Captures the profile page's state, role data, flags and callbacks, and calls
 * userProfileScreenContent with them when invoked with a composer and flags.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer

/**
 * role may be null and items is a star-projected List. Both are passed on without being inspected.
 */
internal class UserProfilePageCall(
    val profileState: UserProfileState,
    val backendBaseUrl: String,
    val items: List<*>,
    val role: MobileUserRole?,
    val roleMessage: String,
    val authState: AuthState,
    val coupleDuetModeEnabled: Boolean,
    val openRoleSection: Boolean,
    val onRoleSectionOpened: () -> Unit,
    val onProfileChange: (UserProfileState) -> Unit,
    val onRefreshRoles: () -> Unit,
    val memberCallback: (String, String, String?, String?, MobileUserRole) -> Unit,
    val onDeleteRole: (MobileUserRole) -> Unit,
    val onOpenHome: () -> Unit,
    val onOpenTimeline: () -> Unit,
    val onLogout: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    /**
     * Only composer and flags vary between calls. The other eighteen arguments come from the
     * fields.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // The sixteen values follow constructor order, then changed, changed1, composer and flags.
        userProfileScreenContent(profileState, backendBaseUrl, items, role, roleMessage, authState, coupleDuetModeEnabled, openRoleSection, onRoleSectionOpened, onProfileChange, onRefreshRoles, memberCallback, onDeleteRole, onOpenHome, onOpenTimeline, onLogout, changed, changed1, composer, flags)
    }
}
