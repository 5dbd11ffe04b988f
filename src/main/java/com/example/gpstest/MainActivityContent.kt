/*
 * Sets up the root of the UI. MainActivityContent wires view-model actions and tracking start and
 * stop into a RootScreenCall, which runs runRootScreen, which composes RootScreen. RootScreen
 * keeps a remembered RootState, starts background checks keyed on the session and the backend
 * address, and works out which gate is still open. It then hands one shared argument list to one
 * of four call wrappers: privacy notice, sign-in gates, GPS tools or pages. RootState is provided
 * through LocalRootState to everything the chosen piece composes.
 */
package com.example.gpstest

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.TrackingController
import com.example.gpstest.location.TrackingStatus

/**
 * 根界面的入口：接上 ViewModel 的操作（保存后端地址、选择日期、清空数据、刷新配置）和记录的开始/停止。
 */
@Composable
fun MainActivityContent(
    context: Context,
    dashboard: DashboardSnapshot,
    trackingStatus: TrackingStatus,
    recordingHealth: RecordingHealth,
    backendBaseUrl: String,
    homeScreenConfig: HomeScreenConfig,
    todayCompanionPageConfig: HomeScreenConfig,
    roleStoryPageConfig: HomeScreenConfig,
    todayCompanionSelectedDate: String?,
    chatPageConfig: HomeScreenConfig,
) {
    // The activity's own view model: the composition's store owner is the activity.
    val viewModel = viewModel<GpsDemoViewModel>()
    // The wrapper is built and invoked at once with this composition's composer and zero flags. A
    // null selected date becomes an empty string here.
    RootScreenCall(
        dashboard, trackingStatus, recordingHealth, backendBaseUrl, homeScreenConfig, todayCompanionPageConfig,
        roleStoryPageConfig, todayCompanionSelectedDate.orEmpty(), chatPageConfig,
        { TrackingController.start(context) }, { TrackingController.stop(context) },
        viewModel::clearLocalData, viewModel::updateBackendBaseUrl, viewModel::selectTodayCompanionDate,
        {
            viewModel.refreshHomeScreenConfig()
            viewModel.refreshTodayCompanionPageConfig()
            viewModel.refreshRoleStoryPageConfig()
            viewModel.refreshChatPageConfig()
        },
        0, 0
    )(currentComposer, 0)
}

/**
 * The root, run by its wrapper (RootScreenCall) from MainActivityContent.
 */
internal fun runRootScreen(
    dashboard: DashboardSnapshot, trackingStatus: TrackingStatus, recordingHealth: RecordingHealth, backendBaseUrl: String,
    homeScreenConfig: HomeScreenConfig, todayCompanionPageConfig: HomeScreenConfig, roleStoryPageConfig: HomeScreenConfig,
    todayCompanionSelectedDate: String, chatPageConfig: HomeScreenConfig, onStartTracking: () -> Unit, onStopTracking: () -> Unit,
    onClearLocalData: () -> Unit, onSaveBackendBaseUrl: (String) -> Unit, onSelectTodayCompanionDate: (String) -> Unit,
    onRefreshConfigs: () -> Unit, changed: Int, changed1: Int, composer: Composer, flags: Int
) {
    // The content lambda is cast to a plain (Composer, Int) function so the wrapper's composer and
    // flags can be passed in directly. changed and changed1 are not used here.
    val content: @Composable () -> Unit = {
        RootScreen(
            dashboard, trackingStatus, recordingHealth, backendBaseUrl, homeScreenConfig, todayCompanionPageConfig, roleStoryPageConfig,
            todayCompanionSelectedDate, chatPageConfig, onStartTracking, onStopTracking, onClearLocalData, onSaveBackendBaseUrl,
            onSelectTodayCompanionDate, onRefreshConfigs
        )
    }
    (content as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * Owns the root state and its background checks, then shows the first gate still open (privacy
 * notice, sign-in gates) or the pages.
 */
@Composable
private fun RootScreen(
    dashboard: DashboardSnapshot, trackingStatus: TrackingStatus, recordingHealth: RecordingHealth, backendBaseUrl: String,
    homeScreenConfig: HomeScreenConfig, todayCompanionPageConfig: HomeScreenConfig, roleStoryPageConfig: HomeScreenConfig,
    todayCompanionSelectedDate: String, chatPageConfig: HomeScreenConfig, onStartTracking: () -> Unit, onStopTracking: () -> Unit,
    onClearLocalData: () -> Unit, onSaveBackendBaseUrl: (String) -> Unit, onSelectTodayCompanionDate: (String) -> Unit,
    onRefreshConfigs: () -> Unit
) {
    val context = LocalContext.current
    // Created once per composition with the first callbacks received; remember has no key, so
    // later callback instances never reach RootState.
    val root = remember { RootState(context, onSaveBackendBaseUrl, onSelectTodayCompanionDate) }
    // Read once from the store. Accepting later sets this state directly, so the gate closes
    // without reading the store again.
    val privacyAccepted = remember { mutableStateOf(LaunchPrivacyConsentStore.hasAccepted(context)) }
    val auth = root.authState.value
    // Keyed on the tracking flag too, so a sign-out stops a recording started after the check began.
    LaunchedEffect(auth.token, trackingStatus.enabled) {
        // The one-off check finishes before the periodic check starts. A new token or tracking
        // flag cancels whichever one is running and restarts from the one-off check.
        RootScreenMeCheck(backendBaseUrl, context, trackingStatus, onStopTracking, root.authState, root.inviteCodeStatus,
            root.inviteCodeMessage, root.mobileRoles, root.activeMobileRole, root.roleMessage).run()
        checkAuthPeriodically(backendBaseUrl, context, trackingStatus, onStopTracking, root.authState, root.inviteCodeStatus,
            root.inviteCodeMessage, root.mobileRoles, root.activeMobileRole, root.roleMessage)
    }
    LaunchedEffect(auth.token) {
        // Keyed on the token, so each new session checks its invite code again.
        RootScreenInviteCodeCheck(backendBaseUrl, root.inviteCodeStatus, root.inviteCodeMessage, root.authState, context, root.inviteCodeLoading).run()
    }
    LaunchedEffect(auth.userId) {
        RootScreenRoleSync(backendBaseUrl, auth.userId, context, root.authState, root.mobileRoles, root.activeMobileRole, root.roleMessage, root.userProfile).run()
    }
    LaunchedEffect(backendBaseUrl) { RootScreenDuetModeSync(backendBaseUrl, context, root.coupleDuetModeEnabled).run() }
    // Runs again when the user or the agreement flag changes, e.g. right after the user accepts
    // the agreement.
    LaunchedEffect(auth.userId, auth.hasAcceptedUserAgreement) { registerPushIfReady(context, root.authState) }
    LaunchedEffect(auth.userId, backendBaseUrl) { pollNewPhotoTimeline(backendBaseUrl, auth.userId, context, root.authState) }
    val invite = root.inviteCodeStatus.value
    // The gate is open when the user is logged out, has not accepted the agreement, or has an
    // enabled, required invite code that is unverified. A null invite status alone does not hold
    // the gate.
    val signInOpen = !auth.isLoggedIn || !auth.hasAcceptedUserAgreement ||
        (invite != null && invite.enabled && invite.required && !invite.verified)
    // New-photo notifications need this grant from Android 13 on; asked once the user is through
    // the sign-in gates.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    LaunchedEffect(signInOpen) {
        // The effect reruns only when signInOpen changes, so the request is made when the gates
        // close, not on every recomposition.
        if (!signInOpen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    // Back from any page returns to the desk before it leaves the app.
    BackHandler(enabled = privacyAccepted.value && !signInOpen && root.page.value != "desk") { root.page.value = "desk" }
    // Declining the privacy notice closes the app, as the notice says.
    val onLaunchPrivacyDecision: (Boolean) -> Unit = { accepted ->
        if (accepted) {
            LaunchPrivacyConsentStore.accept(context)
            privacyAccepted.value = true
        } else (context as? Activity)?.finish()
    }
    // Gates are checked in order: privacy first, then sign-in, then the gps page. Every other page
    // value, desk included, goes to RootPagesCall. All four constructors take the same argument
    // list, so any one can be chosen by reference.
    val piece = when {
        !privacyAccepted.value -> ::PrivacyNoticeCall
        signInOpen -> ::SignInGatesCall
        root.page.value == "gps" -> ::GpsToolsCall
        else -> ::RootPagesCall
    }
    // Providing RootState around the chosen piece lets pages read the same RootState without it
    // appearing in their arguments.
    CompositionLocalProvider(LocalRootState provides root) {
        // The dev-tools toggle writes straight into root.showDevTools, and the two zeros fill the
        // piece's changed and changed1 slots.
        piece(
            dashboard, trackingStatus, recordingHealth, backendBaseUrl, homeScreenConfig, todayCompanionPageConfig, roleStoryPageConfig,
            todayCompanionSelectedDate, chatPageConfig, onStartTracking, onStopTracking, onClearLocalData, onLaunchPrivacyDecision,
            { root.showDevTools.value = it }, onRefreshConfigs, 0, 0
        )(currentComposer, 0)
    }
}
