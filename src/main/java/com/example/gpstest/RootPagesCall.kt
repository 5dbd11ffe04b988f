package com.example.gpstest

import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.TrackingStatus

/**
 * Captures every value the root's pages piece needs, so that piece can run later as a
 * plain (Composer, Int) function.
 */
class RootPagesCall(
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
        // Argument order must match the target exactly; three HomeScreenConfig and several () ->
        // Unit share types, so a swap still compiles.
        runRootPages(snapshot, status, health, firstText, firstConfig, secondConfig, thirdConfig, secondText, fourthConfig, firstAction, secondAction, thirdAction, firstToggle, secondToggle, fourthAction, changed, changed1, composer, flags)
    }
}
