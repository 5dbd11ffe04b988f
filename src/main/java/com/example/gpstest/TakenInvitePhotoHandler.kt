package com.example.gpstest

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captures a coroutine scope, context, two strings and twelve states for one later call.
 */
class TakenInvitePhotoHandler(
    val `f$0`: CoroutineScope,
    val `f$1`: MutableState<*>,
    val `f$2`: String,
    val `f$3`: String,
    val `f$4`: Context,
    val `f$5`: MutableState<*>,
    val `f$6`: MutableState<*>,
    val `f$7`: MutableState<*>,
    val `f$8`: MutableState<*>,
    val `f$9`: MutableState<*>,
    val `f$10`: MutableState<*>,
    val `f$11`: MutableState<*>,
    val `f$12`: MutableState<*>,
    val `f$13`: MutableState<*>,
    val `f$14`: MutableState<*>,
    val `f$15`: MutableState<*>
) : Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        // A null Bitmap passes the cast and reaches the target; only a non-Bitmap value throws.
        return DeskHomeScreenKt.onInvitePhotoTaken(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, o as Bitmap?)
    }
}
