/*
 * Captures the detail page's two configs, its dev-tools and role-story flags, the selected date
 * key and eleven callbacks, then forwards them to runRuntimeConfiguredDetailScreen when given a
 * composer and flags. The captured values never change, so each invoke passes the same arguments.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig

/**
 * Carries two HomeScreenConfig values, flags, text and callbacks for the detail page.
 */
class RuntimeConfiguredDetailScreenCall(
    val todayCompanionPageConfig: HomeScreenConfig,
    val roleStoryPageConfig: HomeScreenConfig,
    val showDevTools: Boolean,
    val selectedDateKey: String,
    val showRoleStory: Boolean,
    val onTapTitle: () -> Unit,
    val onOpenDetail: () -> Unit,
    val onOpenRoleStory: () -> Unit,
    val onSelectCalendarDate: (String) -> Unit,
    val onRefreshPages: () -> Unit,
    val onOpenGpsTools: () -> Unit,
    val onStartTracking: () -> Unit,
    val onStopTracking: () -> Unit,
    val onOpenStory: () -> Unit,
    val onOpenChat: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    /**
     * flags is supplied per call, while changed and changed1 were fixed at construction.
     */
    override fun invoke(composer: Composer, flags: Int) {
        // The fifteen values follow constructor order, then changed, changed1, composer and flags.
        // Both lists must be edited together.
        runRuntimeConfiguredDetailScreen(todayCompanionPageConfig, roleStoryPageConfig, showDevTools, selectedDateKey, showRoleStory, onTapTitle, onOpenDetail, onOpenRoleStory, onSelectCalendarDate, onRefreshPages, onOpenGpsTools, onStartTracking, onStopTracking, onOpenStory, onOpenChat, changed, changed1, composer, flags)
    }
}
