package com.example.gpstest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.example.gpstest.home.HomeScreenConfig

/**
 * Captures the editor's config, flags, text, callbacks and the three bitmasks changed, changed1
 * and defaults for a later call.
 */
class RuntimeConfiguredScreenCall(
    val config: HomeScreenConfig,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val text: String,
    val onTextChange: (String) -> Unit,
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
        runRuntimeConfiguredScreen(config, firstFlag, secondFlag, firstAction, secondAction, thirdAction, text, onTextChange, content, fourthAction, fifthAction, sixthAction, seventhAction, eighthAction, ninthAction, changed, changed1, defaults, composer, flags)
    }
}
