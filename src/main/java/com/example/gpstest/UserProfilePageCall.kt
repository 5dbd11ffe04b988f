package com.example.gpstest

import androidx.compose.runtime.Composer

/**
 * items is List<*>, so no element type is checked here. Role, auth state and callbacks pass
 * through untouched.
 */
internal class UserProfilePageCall(
    val profileState: UserProfileState,
    val firstText: String,
    val items: List<*>,
    val role: MobileUserRole?,
    val secondText: String,
    val authState: AuthState,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstAction: () -> Unit,
    val firstCallback: (UserProfileState) -> Unit,
    val secondAction: () -> Unit,
    val memberCallback: (String, String, String?, String?, MobileUserRole) -> Unit,
    val secondCallback: (MobileUserRole) -> Unit,
    val thirdAction: () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // memberCallback takes five values, two of them nullable; the wrapper forwards it without
        // calling it.
        userProfileScreenContent(profileState, firstText, items, role, secondText, authState, firstFlag, secondFlag, firstAction, firstCallback, secondAction, memberCallback, secondCallback, thirdAction, fourthAction, fifthAction, changed, changed1, composer, flags)
    }
}
