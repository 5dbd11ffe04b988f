package com.example.gpstest

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Captures a task status, text, flags, a float, eight callbacks and a modifier.
 */
internal class DeskTestPanelContentCall(
    val `f$0`: String,
    val `f$1`: Boolean,
    val `f$2`: ForceRouteTaskStatus,
    val `f$3`: String,
    val `f$4`: Boolean,
    val `f$5`: Float,
    val `f$6`: Function0<*>,
    val `f$7`: Function0<*>,
    val `f$8`: Function0<*>,
    val `f$9`: Function0<*>,
    val `f$10`: Function0<*>,
    val `f$11`: Function0<*>,
    val `f$12`: Function0<*>,
    val `f$13`: Function0<*>,
    val `f$14`: Modifier,
    val `f$15`: Int,
    val `f$16`: Int,
    val `f$17`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        // The eight Function0 fields share one type, so reordering them compiles but wires
        // callbacks to the wrong actions.
        return DeskHomeScreenKt.runDeskTestPanelContent(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, o as Composer, o1 as Int)
    }
}
