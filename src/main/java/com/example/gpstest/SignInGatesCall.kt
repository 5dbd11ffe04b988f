/*
 * Keeps the sign-in gates piece's snapshot, status, health, backend address, configs, selected
 * date and callbacks until it is invoked, then forwards them to runSignInGates. Nothing is
 * reassigned after construction, so every invoke passes identical captured arguments with a fresh
 * composer and flags.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.TrackingStatus

/**
 * Holds the full argument list for runSignInGates until it is invoked with a
 * composer and flags.
 */
class SignInGatesCall(
    val snapshot: DashboardSnapshot,
    val status: TrackingStatus,
    val health: RecordingHealth,
    val backendBaseUrl: String,
    val homeScreenConfig: HomeScreenConfig,
    val todayCompanionPageConfig: HomeScreenConfig,
    val roleStoryPageConfig: HomeScreenConfig,
    val todayCompanionSelectedDate: String,
    val chatPageConfig: HomeScreenConfig,
    val onStartTracking: () -> Unit,
    val onStopTracking: () -> Unit,
    val onClearLocalData: () -> Unit,
    val onLaunchPrivacyDecision: (Boolean) -> Unit,
    val onShowDevTools: (Boolean) -> Unit,
    val onRefreshConfigs: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    /**
     * flags belongs to this call alone. changed and changed1 keep the values given at
     * construction.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // The order is the fifteen captured values, then changed, changed1, composer and flags. It
        // must stay in step with the constructor.
        runSignInGates(snapshot, status, health, backendBaseUrl, homeScreenConfig, todayCompanionPageConfig, roleStoryPageConfig, todayCompanionSelectedDate, chatPageConfig, onStartTracking, onStopTracking, onClearLocalData, onLaunchPrivacyDecision, onShowDevTools, onRefreshConfigs, changed, changed1, composer, flags)
    }
}
