/*
 * Holds the arguments of a today record plan dialog call and replays them when invoked with a
 * Composer and an integer.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer

internal class TodayRecordPlanDialogCall(
    val plan: TodayRecordPlan,
    val target: Int,
    val loading: Boolean,
    val saving: Boolean,
    val editing: Boolean,
    val message: String,
    val onTargetChange: Function1<*, *>,
    val onDismiss: Function0<*>,
    val onSave: Function0<*>,
    val onResume: Function0<*>,
    val onStart: Function0<*>,
    val onEdit: Function0<*>,
    val onStopPlan: Function0<*>,
    val changed: Int,
    val changed1: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The plan, the target and the three flags are the values captured at construction, so a later
     * change to them only reaches the dialog through a new instance.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return DeskHomeScreenKt.runTodayRecordPlanDialog(this.plan, this.target, this.loading, this.saving, this.editing, this.message, this.onTargetChange, this.onDismiss, this.onSave, this.onResume, this.onStart, this.onEdit, this.onStopPlan, this.changed, this.changed1, o as Composer, o1 as Int)
    }
}
