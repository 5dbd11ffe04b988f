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
    val firstText: String,
    val firstConfig: HomeScreenConfig,
    val secondConfig: HomeScreenConfig,
    val thirdConfig: HomeScreenConfig,
    val secondText: String,
    val fourthConfig: HomeScreenConfig,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val firstCallback: (String) -> Unit,
    val secondCallback: (String) -> Unit,
    val fourthAction: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // Every captured value is passed positionally; the two String callbacks and the four
        // configs can be swapped without a type error.
        runRootScreen(snapshot, status, health, firstText, firstConfig, secondConfig, thirdConfig, secondText, fourthConfig, firstAction, secondAction, thirdAction, firstCallback, secondCallback, fourthAction, changed, changed1, composer, flags)
    }
}
