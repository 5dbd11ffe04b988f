/*
 * Holds the root screen's pieces as plain functions that take the activity's values plus a
 * composer and flags. Each one builds a composable lambda and runs it in that composer. The state
 * shared across pieces is read from LocalRootState rather than passed in: auth, roles, the
 * invite-code gate, the current page and the dev-tools flag. These functions therefore only work
 * inside a composition that provides a RootState; otherwise the local's default throws. The
 * sign-in gates step through login, agreement and invite code by checking auth flags in turn. The
 * page router picks a screen from root.page and writes navigation back to it. Backend calls run in
 * remembered scopes and report only by writing the root's mutable states.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.TrackingStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// The root's pieces, each run by its wrapper from RootScreen: the privacy notice, the sign-in
// gates, the GPS tools and the pages.

/**
 * The first-launch privacy notice; the decision goes back to the root.
 */
internal fun runPrivacyNotice(
    dashboard: DashboardSnapshot, trackingStatus: TrackingStatus, recordingHealth: RecordingHealth, backendBaseUrl: String,
    homeScreenConfig: HomeScreenConfig, todayCompanionPageConfig: HomeScreenConfig, roleStoryPageConfig: HomeScreenConfig,
    todayCompanionSelectedDate: String, chatPageConfig: HomeScreenConfig, onStartTracking: () -> Unit, onStopTracking: () -> Unit,
    onClearLocalData: () -> Unit, onLaunchPrivacyDecision: (Boolean) -> Unit, onShowDevTools: (Boolean) -> Unit,
    onRefreshConfigs: () -> Unit, changed: Int, changed1: Int, composer: Composer, flags: Int
) {
    // Casting the composable lambda to (Composer, Int) -> Unit and calling it with the passed
    // composer and flags runs its body in that composition; the other run functions here use the
    // same two steps.
    val content: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize().safeDrawingPadding().padding(20.dp), contentAlignment = Alignment.Center) {
            // The first callback reports a decline as false and the second an acceptance as true,
            // so swapping them would invert the user's choice without any type error.
            LaunchPrivacyPolicyDialogContent(LocalContext.current, backendBaseUrl, { onLaunchPrivacyDecision(false) }, { onLaunchPrivacyDecision(true) })
        }
    }
    (content as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * Login, then the user agreement, then the invite code where the backend requires one.
 */
internal fun runSignInGates(
    dashboard: DashboardSnapshot, trackingStatus: TrackingStatus, recordingHealth: RecordingHealth, backendBaseUrl: String,
    homeScreenConfig: HomeScreenConfig, todayCompanionPageConfig: HomeScreenConfig, roleStoryPageConfig: HomeScreenConfig,
    todayCompanionSelectedDate: String, chatPageConfig: HomeScreenConfig, onStartTracking: () -> Unit, onStopTracking: () -> Unit,
    onClearLocalData: () -> Unit, onLaunchPrivacyDecision: (Boolean) -> Unit, onShowDevTools: (Boolean) -> Unit,
    onRefreshConfigs: () -> Unit, changed: Int, changed1: Int, composer: Composer, flags: Int
) {
    // Only the base URL reaches the gates; everything else they read or write comes from the root
    // state.
    val content: @Composable () -> Unit = { SignInGates(backendBaseUrl) }
    (content as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * Shows exactly one gate per composition, the first whose check fails. Not logged in shows login,
 * then an unaccepted agreement shows the agreement, and otherwise the invite-code card shows. This
 * function does not itself check whether a code is required. Because root.authState.value is read
 * here, any gate callback that writes it recomposes this function onto the next gate.
 */
@Composable
private fun SignInGates(backendBaseUrl: String) {
    val root = LocalRootState.current
    val context = LocalContext.current
    // Coroutines launched from these gates are cancelled when SignInGates leaves the composition.
    val scope = rememberCoroutineScope()
    val auth = root.authState.value
    // A blank passed URL falls back to the stored one for the agreement and invite-code calls,
    // while the login screen gets the raw backendBaseUrl and reports the URL it actually used as
    // loginBaseUrl.
    val base = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    Box(Modifier.fillMaxSize().safeDrawingPadding().padding(20.dp), contentAlignment = Alignment.Center) {
        when {
            // On success the new session is set in memory first, so this function recomposes past
            // the login gate. It is then persisted and roles load in the background against the
            // login's own URL. Because the role load is launched, the onboarding check and page
            // write below run before it finishes.
            !auth.isLoggedIn -> LoginHomeScreen(backendBaseUrl, root.onSaveBackendBaseUrl) { next, loginBaseUrl ->
                root.authState.value = next
                AuthSessionStore.save(context, next)
                scope.launch { loadMobileRoles(loginBaseUrl, next, root.mobileRoles, root.activeMobileRole, root.roleMessage) }
                // The first-login tutorial is shown on the desk.
                if (!FirstLoginOnboardingStore.isCompleted(context, next.userId)) root.page.value = "desk"
            }
            !auth.hasAcceptedUserAgreement -> {
                // These three states are remembered inside this branch, so they start fresh
                // whenever the agreement gate leaves and re-enters the composition.
                val loading = remember { mutableStateOf(false) }
                val checked = remember { mutableStateOf(false) }
                val message = remember { mutableStateOf("") }
                // The dialog hands over its onDone; acceptAgreementAndNotify receives it together
                // with authState and roleMessage, so both the dialog's completion and the auth
                // update happen in that call.
                UserAgreementDialogContent({ onDone ->
                    scope.launch { acceptAgreementAndNotify(base, context, onDone, root.authState, root.roleMessage) }
                }, loading, checked, message)
            }
            else -> {
                // The typed code is owned here and passed to the card, which edits it and submits
                // its value.
                val code = remember { mutableStateOf("") }
                // The phone prefers the masked phone from the last invite-code status and falls
                // back to the session's while no status has been loaded.
                InviteCodeRequiredDialogCard(
                    root.inviteCodeStatus.value?.maskedPhone ?: auth.maskedPhone, root.inviteCodeLoading.value, root.inviteCodeMessage.value,
                    { submitted ->
                        scope.launch {
                            // The card reads the loading flag, message and status from root state,
                            // so whatever this call writes to them shows on the next recomposition
                            // without a return value.
                            verifyInviteCodeAndUpdate(base, submitted, root.inviteCodeLoading, root.inviteCodeMessage, root.authState, root.inviteCodeStatus)
                        }
                    },
                    code
                )
            }
        }
    }
}

/**
 * The GPS tools page.
 */
internal fun runGpsTools(
    dashboard: DashboardSnapshot, trackingStatus: TrackingStatus, recordingHealth: RecordingHealth, backendBaseUrl: String,
    homeScreenConfig: HomeScreenConfig, todayCompanionPageConfig: HomeScreenConfig, roleStoryPageConfig: HomeScreenConfig,
    todayCompanionSelectedDate: String, chatPageConfig: HomeScreenConfig, onStartTracking: () -> Unit, onStopTracking: () -> Unit,
    onClearLocalData: () -> Unit, onLaunchPrivacyDecision: (Boolean) -> Unit, onShowDevTools: (Boolean) -> Unit,
    onRefreshConfigs: () -> Unit, changed: Int, changed1: Int, composer: Composer, flags: Int
) {
    // Back only writes "desk" to root.page; the root then runs whichever piece shows that page.
    val content: @Composable () -> Unit = {
        val root = LocalRootState.current
        GpsDemoScreen(
            dashboard, trackingStatus, recordingHealth, backendBaseUrl, root.onSaveBackendBaseUrl, onStartTracking, onStopTracking,
            onClearLocalData, onBack = { root.page.value = "desk" }
        )
    }
    (content as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * The pages: desk home, timeline, profile, the backend-configured pages and the chat page.
 */
internal fun runRootPages(
    dashboard: DashboardSnapshot, trackingStatus: TrackingStatus, recordingHealth: RecordingHealth, backendBaseUrl: String,
    homeScreenConfig: HomeScreenConfig, todayCompanionPageConfig: HomeScreenConfig, roleStoryPageConfig: HomeScreenConfig,
    todayCompanionSelectedDate: String, chatPageConfig: HomeScreenConfig, onStartTracking: () -> Unit, onStopTracking: () -> Unit,
    onClearLocalData: () -> Unit, onLaunchPrivacyDecision: (Boolean) -> Unit, onShowDevTools: (Boolean) -> Unit,
    onRefreshConfigs: () -> Unit, changed: Int, changed1: Int, composer: Composer, flags: Int
) {
    // The router gets tracking status, configs and the shared callbacks; the save-URL and
    // date-select callbacks its screens need come from the root state instead.
    val content: @Composable () -> Unit = {
        RootPages(
            trackingStatus, backendBaseUrl, homeScreenConfig, todayCompanionPageConfig, roleStoryPageConfig, todayCompanionSelectedDate,
            chatPageConfig, onStartTracking, onStopTracking, onShowDevTools, onRefreshConfigs
        )
    }
    (content as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * Routes on root.page: each known key opens its screen, and any other value, "desk" included,
 * shows the desk home. Navigation is only a write to root.page through open, which recomposes this
 * function on the new page. Role, profile and logout actions launch suspend calls with the root's
 * state holders, so their results appear through state updates rather than return values.
 */
@Composable
private fun RootPages(
    trackingStatus: TrackingStatus, backendBaseUrl: String, homeScreenConfig: HomeScreenConfig, todayCompanionPageConfig: HomeScreenConfig,
    roleStoryPageConfig: HomeScreenConfig, todayCompanionSelectedDate: String, chatPageConfig: HomeScreenConfig,
    onStartTracking: () -> Unit, onStopTracking: () -> Unit, onShowDevTools: (Boolean) -> Unit, onRefreshConfigs: () -> Unit
) {
    val root = LocalRootState.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The desk switcher's role list and a pick made while it loads run one after the other, so the pick's answer lands last.
    val deskRoleCalls = remember { Mutex() }
    val auth = root.authState.value
    // Same fallback as the sign-in gates: network calls use the stored URL when the passed one is
    // blank, while screens that take backendBaseUrl receive it unchanged.
    val base = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    // With no saved profile a fresh UserProfileState is used, so the screens below never get a
    // null profile.
    val profile = root.userProfile.value ?: UserProfileState()
    // Null until roles load; the screens then get empty strings for the role's name and avatar.
    val role = root.activeMobileRole.value
    val showDevTools = root.showDevTools.value
    val open: (String) -> Unit = { root.page.value = it }
    // Flips the flag as last composed, so two quick taps before a recomposition both send the same
    // value.
    val onTapTitle = { onShowDevTools(!showDevTools) }
    val isTracking = trackingStatus.enabled
    // The page key is captured once so the detail branch can tell which of its two keys is open.
    when (val page = root.page.value) {
        "timeline" -> TimelineScreen(
            backendBaseUrl, auth.userId, profile.name, resolveUserAvatarUri(profile.avatarUri, base), role?.displayName.orEmpty(),
            role?.avatarUrl.orEmpty(), onOpenHome = { open("desk") }, onOpenProfile = { open("profile") }
        )
        "profile" -> UserProfileScreen(
            profile, backendBaseUrl, root.mobileRoles.value, role, root.roleMessage.value, auth, root.coupleDuetModeEnabled.value,
            root.openProfileRoleSection.value, { root.openProfileRoleSection.value = false }, { saveUserProfile(context, root.userProfile, it) },
            { scope.launch { refreshMobileRoles(base, auth.userId, root.mobileRoles, root.activeMobileRole, root.roleMessage) } },
            { name, gender, avatarAssetId, imageAssetId, edited ->
                scope.launch {
                    // The profile screen hands name, gender, both asset ids and then the edited
                    // role; this call takes the role before them, so their order must be kept by
                    // hand.
                    saveRoleFromApp(base, auth.userId, edited, name, gender, avatarAssetId, imageAssetId, root.mobileRoles, root.activeMobileRole, root.roleMessage)
                }
            },
            { deleted -> scope.launch { deleteRoleFromApp(base, auth.userId, deleted, root.mobileRoles, root.activeMobileRole, root.roleMessage) } },
            onOpenHome = { open("desk") }, onOpenTimeline = { open("timeline") },
            onLogout = {
                scope.launch {
                    // Logout gets the token captured at this composition, the tracking status and
                    // stop callback, and every auth, invite and role state holder it may change.
                    logoutAndReset(base, auth.token, context, trackingStatus, onStopTracking, root.authState, root.inviteCodeStatus,
                        root.inviteCodeMessage, root.mobileRoles, root.activeMobileRole, root.roleMessage)
                }
            }
        )
        "home" -> RuntimeConfiguredScreen(
            homeScreenConfig, showDevTools, isTracking, onTapTitle, onOpenDetail = { open("today_companion_page") },
            onOpenRoleStory = { open("role_story_page") }, onRefreshHome = onRefreshConfigs, onOpenGpsTools = { open("gps") },
            onStartTracking = onStartTracking, onStopTracking = onStopTracking, onOpenStory = { open("role_story_page") }, onOpenChat = { open("chat") }
        )
        "today_companion_page", "role_story_page" -> RuntimeConfiguredDetailScreen(
            todayCompanionPageConfig, roleStoryPageConfig, showDevTools, todayCompanionSelectedDate, page == "role_story_page", onTapTitle,
            { open("today_companion_page") }, { open("role_story_page") }, root.onSelectTodayCompanionDate, onRefreshConfigs, { open("gps") },
            onStartTracking, onStopTracking, { open("role_story_page") }, { open("chat") }
        )
        "chat" -> ChatPageScreen(
            chatPageConfig, showDevTools, isTracking, onTapTitle, { open("today_companion_page") }, { open("role_story_page") }, onRefreshConfigs,
            { open("gps") }, onStartTracking, onStopTracking, { open("role_story_page") }, { open("chat") }
        )
        // The desk home, the default page; its title opens the backend-configured home.
        else -> DeskHomeScreen(
            backendBaseUrl, auth.token, isTracking, auth.userId, profile.name, resolveUserAvatarUri(profile.avatarUri, base),
            role?.displayName.orEmpty(), role?.avatarUrl.orEmpty(), root.mobileRoles.value,
            onSelectRole = { picked ->
                scope.launch { deskRoleCalls.withLock { activateRoleFromApp(base, auth.userId, picked, root.mobileRoles, root.activeMobileRole, root.roleMessage) } }
            },
            onTapTitle = { open("home") }, onOpenDetail = { open("timeline") }, onOpenProfile = { open("profile") },
            onOpenProfileRoleSection = {
                root.openProfileRoleSection.value = true
                open("profile")
            },
            onOpenGpsTools = { open("gps") }, onStartTracking = onStartTracking, onStopTracking = onStopTracking,
            onOpenPoints = { open("profile") },
            onRefreshRoles = { scope.launch { deskRoleCalls.withLock { refreshMobileRoles(base, auth.userId, root.mobileRoles, root.activeMobileRole, root.roleMessage) } } }
        )
    }
}
