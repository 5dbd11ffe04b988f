package com.example.gpstest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig

/**
 * Captures the page's config, flags, text, callbacks and the three bitmasks changed, changed1
 * and defaults for a later call.
 */
class RuntimeConfiguredScreenCall(
    val config: HomeScreenConfig,
    val showDevTools: Boolean,
    val isTrackingEnabled: Boolean,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val selectedDateKey: String,
    val onSelectCalendarDate: (String) -> Unit,
    val content: @Composable () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val sixthAction: () -> Unit,
    val seventhAction: () -> Unit,
    val eighthAction: () -> Unit,
    val ninthAction: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // defaults travels with changed and changed1 unchanged. Only composer and flags differ per
        // call. Order must mirror the target's parameters.
        runRuntimeConfiguredScreen(config, showDevTools, isTrackingEnabled, firstAction, secondAction, thirdAction, selectedDateKey, onSelectCalendarDate, content, fourthAction, fifthAction, sixthAction, seventhAction, eighthAction, ninthAction, changed, changed1, defaults, composer, flags)
    }
}
