package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Same shape as the six-state action but with eight states and a different target, so the two
 * cannot replace each other.
 */
class SaveTodayRecordPlanAndStartAction(
    val `f$0`: CoroutineScope,
    val `f$1`: String,
    val `f$2`: String,
    val `f$3`: Function0<*>,
    val `f$4`: Context,
    val `f$5`: MutableState<*>,
    val `f$6`: MutableState<*>,
    val `f$7`: MutableState<*>,
    val `f$8`: MutableState<*>,
    val `f$9`: MutableState<*>,
    val `f$10`: MutableState<*>,
    val `f$11`: MutableState<*>,
    val `f$12`: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        // All eight states are the same type, so their order alone decides where each one lands.
        return DeskHomeScreenKt.launchSaveTodayRecordPlanAndStart(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`)
    }
}
