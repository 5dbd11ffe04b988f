/*
 * Runs launchSaveTodayRecordPlanAndStart with the captured scope, backend address, token, tracking
 * callback, context and eight state holders whenever it is invoked with no arguments.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SaveTodayRecordPlanAndStartAction(
    val scope: CoroutineScope,
    val backendBaseUrl: String,
    val authToken: String,
    val startTracking: Function0<*>,
    val context: Context,
    val todayRecordPlan: MutableState<*>,
    val todayRecordTarget: MutableState<*>,
    val showTodayRecordPointShortage: MutableState<*>,
    val todayRecordPlanSaving: MutableState<*>,
    val todayRecordPlanMessage: MutableState<*>,
    val recordNextEvent: MutableState<*>,
    val todayRecordPlanEditing: MutableState<*>,
    val showStartRecordConfirm: MutableState<*>
) : Function0<Any?> {
    /**
     * The states go out in constructor order, which differs from the resume action: here
     * todayRecordTarget directly follows todayRecordPlan, and showTodayRecordPointShortage and
     * showStartRecordConfirm are added.
     */
    override fun invoke(): Any? {
        return DeskHomeScreenKt.launchSaveTodayRecordPlanAndStart(this.scope, this.backendBaseUrl, this.authToken, this.startTracking, this.context, this.todayRecordPlan, this.todayRecordTarget, this.showTodayRecordPointShortage, this.todayRecordPlanSaving, this.todayRecordPlanMessage, this.recordNextEvent, this.todayRecordPlanEditing, this.showStartRecordConfirm)
    }
}
