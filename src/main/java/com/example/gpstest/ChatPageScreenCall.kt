package com.example.gpstest

import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig

/**
 * Captures config, two flags and nine actions for the chat page.
 */
class ChatPageScreenCall(
    val config: HomeScreenConfig,
    val showDevTools: Boolean,
    val isTrackingEnabled: Boolean,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val sixthAction: () -> Unit,
    val seventhAction: () -> Unit,
    val eighthAction: () -> Unit,
    val ninthAction: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // The nine () -> Unit actions are interchangeable by type, so their order here must mirror
        // the target.
        runChatPageScreen(config, showDevTools, isTrackingEnabled, firstAction, secondAction, thirdAction, fourthAction, fifthAction, sixthAction, seventhAction, eighthAction, ninthAction, changed, changed1, composer, flags)
    }
}
