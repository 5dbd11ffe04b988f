package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope

/**
 * Captures a LifecycleOwner, preferences, a scope, context and six states for one later call.
 */
class DeskResumeRefreshEffect(
    val `f$0`: LifecycleOwner,
    val `f$1`: CoroutineScope,
    val `f$2`: MutableState<*>,
    val `f$3`: String,
    val `f$4`: String,
    val `f$5`: String,
    val `f$6`: Context,
    val `f$7`: MutableState<*>,
    val `f$8`: MutableState<*>,
    val `f$9`: MutableState<*>,
    val `f$10`: SharedPreferences,
    val `f$11`: String,
    val `f$12`: MutableState<*>,
    val `f$13`: MutableState<*>,
    val `f$14`: MutableState<*>
) : Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        // The argument must be a non-null DisposableEffectScope, and the target's result is
        // returned to the caller unchanged.
        return DeskHomeScreenKt.refreshDeskOnResume(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, o as DisposableEffectScope)
    }
}
