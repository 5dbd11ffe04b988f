/*
 * Freezes the chat page's inputs in one object and replays them into runChatPageScreen when it is
 * invoked with a composer and flags. The values are set once at construction, so repeated invokes
 * differ only in composer and flags.
 */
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
    val onTapTitle: () -> Unit,
    val onOpenDetail: () -> Unit,
    val onOpenRoleStory: () -> Unit,
    val onRefreshChat: () -> Unit,
    val onOpenGpsTools: () -> Unit,
    val onStartTracking: () -> Unit,
    val onStopTracking: () -> Unit,
    val onOpenStory: () -> Unit,
    val onOpenChat: () -> Unit,
    val changed: Int,
    val changed1: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // The twelve captured values keep constructor order, followed by changed and changed1,
        // then composer and flags. A new field must sit at the same position in both lists.
        runChatPageScreen(config, showDevTools, isTrackingEnabled, onTapTitle, onOpenDetail, onOpenRoleStory, onRefreshChat, onOpenGpsTools, onStartTracking, onStopTracking, onOpenStory, onOpenChat, changed, changed1, composer, flags)
    }
}
