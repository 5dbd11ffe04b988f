/*
 * Runs launchResumeTodayRecordPlanAndStart with a fixed set of captured values each time it is
 * invoked with no arguments.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The six MutableState fields are shared holders, so whatever the launched work writes into them
 * is seen by any code reading the same states; startTracking is only forwarded.
 */
class ResumeTodayRecordPlanAndStartAction(
    val scope: CoroutineScope,
    val backendBaseUrl: String,
    val authToken: String,
    val startTracking: Function0<*>,
    val context: Context,
    val todayRecordPlan: MutableState<*>,
    val todayRecordPlanSaving: MutableState<*>,
    val todayRecordPlanMessage: MutableState<*>,
    val todayRecordTarget: MutableState<*>,
    val todayRecordPlanEditing: MutableState<*>,
    val recordNextEvent: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        return DeskHomeScreenKt.launchResumeTodayRecordPlanAndStart(this.scope, this.backendBaseUrl, this.authToken, this.startTracking, this.context, this.todayRecordPlan, this.todayRecordPlanSaving, this.todayRecordPlanMessage, this.todayRecordTarget, this.todayRecordPlanEditing, this.recordNextEvent)
    }
}
