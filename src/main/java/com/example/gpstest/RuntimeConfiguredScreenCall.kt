/*
 * Holds the runtime-configured screen's arguments, including a composable content lambda, and
 * passes them to runRuntimeConfiguredScreen when invoked. The content lambda is stored as is and
 * forwarded without being called here. Every field is fixed when the object is built.
 */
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
    val onTapTitle: () -> Unit,
    val onOpenDetail: () -> Unit,
    val onOpenRoleStory: () -> Unit,
    val selectedDateKey: String,
    val onSelectCalendarDate: (String) -> Unit,
    val content: @Composable () -> Unit,
    val onRefreshHome: () -> Unit,
    val onOpenGpsTools: () -> Unit,
    val onStartTracking: () -> Unit,
    val onStopTracking: () -> Unit,
    val onOpenStory: () -> Unit,
    val onOpenChat: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {
    /**
     * Of all the wrappers here, this one carries a third bitmask, defaults, on top of changed and
     * changed1.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // The fifteen values come in constructor order, then changed, changed1 and defaults, then
        // the caller's composer and flags. Dropping defaults would shift composer into the wrong
        // position.
        runRuntimeConfiguredScreen(config, showDevTools, isTrackingEnabled, onTapTitle, onOpenDetail, onOpenRoleStory, selectedDateKey, onSelectCalendarDate, content, onRefreshHome, onOpenGpsTools, onStartTracking, onStopTracking, onOpenStory, onOpenChat, changed, changed1, defaults, composer, flags)
    }
}
