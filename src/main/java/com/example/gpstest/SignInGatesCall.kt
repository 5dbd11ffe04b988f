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
        // Positional forwarding only: the four HomeScreenConfig values and the unit actions are
        // interchangeable by type, so a reordered argument still compiles.
        runSignInGates(snapshot, status, health, firstText, firstConfig, secondConfig, thirdConfig, secondText, fourthConfig, firstAction, secondAction, thirdAction, firstToggle, secondToggle, fourthAction, changed, changed1, composer, flags)
    }
}
