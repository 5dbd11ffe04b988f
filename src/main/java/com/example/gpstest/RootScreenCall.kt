/*
 * Stores the root screen's inputs and replays them into runRootScreen when invoked with a composer
 * and flags. All fields are fixed at construction, so repeated calls reuse identical snapshot,
 * config and callback values.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.TrackingStatus

/**
 * Same capture shape as the root piece wrappers, except the two callbacks take a String
 * rather than a Boolean.
 */
class RootScreenCall(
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
    val onSaveBackendBaseUrl: (String) -> Unit,
    val onSelectTodayCompanionDate: (String) -> Unit,
    val onRefreshConfigs: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    /**
     * Only composer and flags come from the caller. changed and changed1 were supplied when the
     * object was built.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // onSaveBackendBaseUrl and onSelectTodayCompanionDate fill the thirteenth and fourteenth
        // slots, where the sibling wrappers pass their Boolean callbacks. Swapping these two would
        // send each String to the wrong handler.
        runRootScreen(snapshot, status, health, backendBaseUrl, homeScreenConfig, todayCompanionPageConfig, roleStoryPageConfig, todayCompanionSelectedDate, chatPageConfig, onStartTracking, onStopTracking, onClearLocalData, onSaveBackendBaseUrl, onSelectTodayCompanionDate, onRefreshConfigs, changed, changed1, composer, flags)
    }
}
