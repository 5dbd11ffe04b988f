package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captures context, preferences, a scope, two strings and thirteen states for one later call.
 */
class LocationPermissionResultHandler(
    val `f$0`: Context,
    val `f$1`: MutableState<*>,
    val `f$2`: MutableState<*>,
    val `f$3`: MutableState<*>,
    val `f$4`: CoroutineScope,
    val `f$5`: String,
    val `f$6`: SharedPreferences,
    val `f$7`: String,
    val `f$8`: MutableState<*>,
    val `f$9`: MutableState<*>,
    val `f$10`: MutableState<*>,
    val `f$11`: MutableState<*>,
    val `f$12`: MutableState<*>,
    val `f$13`: MutableState<*>,
    val `f$14`: MutableState<*>,
    val `f$15`: MutableState<*>,
    val `f$16`: MutableState<*>,
    val `f$17`: MutableState<*>,
    val `f$18`: MutableState<*>,
    val `f$19`: MutableState<*>,
    val `f$20`: MutableState<*>
) : Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        // The single argument must be a non-null Map; null or another type throws before the
        // target touches any state.
        return DeskHomeScreenKt.onLocationPermissionResult(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, this.`f$20`, o as Map<*, *>)
    }
}
