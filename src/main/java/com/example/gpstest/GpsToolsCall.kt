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
    val firstText: String,
    val firstConfig: HomeScreenConfig,
    val secondConfig: HomeScreenConfig,
    val thirdConfig: HomeScreenConfig,
    val secondText: String,
    val fourthConfig: HomeScreenConfig,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val firstToggle: (Boolean) -> Unit,
    val secondToggle: (Boolean) -> Unit,
    val fourthAction: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // Each captured value goes through unchanged and in declaration order; same-typed configs
        // and toggles would still compile if swapped.
        runGpsTools(snapshot, status, health, firstText, firstConfig, secondConfig, thirdConfig, secondText, fourthConfig, firstAction, secondAction, thirdAction, firstToggle, secondToggle, fourthAction, changed, changed1, composer, flags)
    }
}
