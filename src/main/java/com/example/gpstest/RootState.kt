package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * What the root keeps across its gates and pages. Its pieces get only the activity's values, so
 * they read this through [LocalRootState].
 */
internal class RootState(
    context: Context,
    val onSaveBackendBaseUrl: (String) -> Unit,
    val onSelectTodayCompanionDate: (String) -> Unit,
) {
    val authState = mutableStateOf(AuthSessionStore.load(context))
    val inviteCodeStatus = mutableStateOf<InviteCodeGateStatus?>(null)
    val inviteCodeMessage = mutableStateOf("")
    val inviteCodeLoading = mutableStateOf(false)
    val mobileRoles = mutableStateOf<List<MobileUserRole>>(emptyList())
    val activeMobileRole = mutableStateOf<MobileUserRole?>(null)
    val roleMessage = mutableStateOf("")
    val userProfile = mutableStateOf<UserProfileState?>(UserProfileStore.load(context))
    val coupleDuetModeEnabled = mutableStateOf(true)
    /** "desk", "timeline", "profile", "home", "today_companion_page", "role_story_page", "chat" or "gps". */
    val page = mutableStateOf("desk")
    val showDevTools = mutableStateOf(false)
    /** The profile opens at its role section (from the desk's role switcher). */
    val openProfileRoleSection = mutableStateOf(false)
}

internal val LocalRootState = staticCompositionLocalOf<RootState> { error("RootState is provided by RootScreen") }
