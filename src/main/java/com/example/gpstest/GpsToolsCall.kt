/*
 * Gathers the dashboard snapshot, tracking status, recording health, the four page configs and the
 * callbacks for the GPS tools piece, then calls runGpsTools with them once a composer and flags
 * arrive. The object is built once with fixed values, so every invoke passes the same captured
 * arguments and only the composer and flags change.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.TrackingStatus

/**
 * Stores every argument of the GPS tools piece until invoke supplies the composer and flags.
 */
class GpsToolsCall(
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
     * flags comes from whoever invokes this object and stays separate from changed and changed1,
     * which were fixed at construction.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // The order must match runGpsTools: the fifteen captured values, then changed, changed1,
        // composer and flags.
        runGpsTools(snapshot, status, health, backendBaseUrl, homeScreenConfig, todayCompanionPageConfig, roleStoryPageConfig, todayCompanionSelectedDate, chatPageConfig, onStartTracking, onStopTracking, onClearLocalData, onLaunchPrivacyDecision, onShowDevTools, onRefreshConfigs, changed, changed1, composer, flags)
    }
}
