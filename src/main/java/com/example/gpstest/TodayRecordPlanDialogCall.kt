package com.example.gpstest

import androidx.compose.runtime.Composer

/**
 * Holds a plan, three flags, text and six callbacks for one later call.
 */
internal class TodayRecordPlanDialogCall(
    val `f$0`: TodayRecordPlan,
    val `f$1`: Int,
    val `f$2`: Boolean,
    val `f$3`: Boolean,
    val `f$4`: Boolean,
    val `f$5`: String,
    val `f$6`: Function1<*, *>,
    val `f$7`: Function0<*>,
    val `f$8`: Function0<*>,
    val `f$9`: Function0<*>,
    val `f$10`: Function0<*>,
    val `f$11`: Function0<*>,
    val `f$12`: Function0<*>,
    val `f$13`: Int,
    val `f$14`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        // Both casts throw on null or a wrong type before the target is reached.
        return DeskHomeScreenKt.runTodayRecordPlanDialog(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, o as Composer, o1 as Int)
    }
}
