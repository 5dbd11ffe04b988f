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
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val onSelectCalendarDate: (String) -> Unit,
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
        // Both configs share a type, as do nine actions; swapping any pair still compiles.
        runRuntimeConfiguredDetailScreen(todayCompanionPageConfig, roleStoryPageConfig, showDevTools, selectedDateKey, showRoleStory, firstAction, secondAction, thirdAction, onSelectCalendarDate, fourthAction, fifthAction, sixthAction, seventhAction, eighthAction, ninthAction, changed, changed1, composer, flags)
    }
}
