/*
 * Stores the arguments of a test panel content call so that the call can be rerun later from a
 * two-argument invocation that supplies the Composer and an integer.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Callbacks such as onForcePoint and onRefreshInviteStatus are only stored and forwarded; this
 * class never invokes them itself.
 */
internal class DeskTestPanelContentCall(
    val backendBaseUrl: String,
    val isTrackingEnabled: Boolean,
    val forceRouteStatus: ForceRouteTaskStatus,
    val message: String,
    val testModeEnabled: Boolean,
    val scale: Float,
    val onDismiss: Function0<*>,
    val onOpenGpsTools: Function0<*>,
    val onStartTracking: Function0<*>,
    val onStopTracking: Function0<*>,
    val onToggleTestMode: Function0<*>,
    val onForcePoint: Function0<*>,
    val onRefreshForceRoute: Function0<*>,
    val onRefreshInviteStatus: Function0<*>,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val default: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Arguments go out in constructor order, with the Composer and Int from invoke appended last.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return DeskHomeScreenKt.runDeskTestPanelContent(this.backendBaseUrl, this.isTrackingEnabled, this.forceRouteStatus, this.message, this.testModeEnabled, this.scale, this.onDismiss, this.onOpenGpsTools, this.onStartTracking, this.onStopTracking, this.onToggleTestMode, this.onForcePoint, this.onRefreshForceRoute, this.onRefreshInviteStatus, this.modifier, this.changed, this.changed1, this.default, o as Composer, o1 as Int)
    }
}
