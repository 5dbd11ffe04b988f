package com.example.gpstest

import androidx.compose.runtime.MutableState

/**
 * Captures a list, a photo spec and five states so the later call needs no arguments.
 */
internal class ShowExperimentalPhotoAction(
    val `f$0`: List<*>,
    val `f$1`: DeskPhotoSpec,
    val `f$2`: MutableState<*>,
    val `f$3`: MutableState<*>,
    val `f$4`: MutableState<*>,
    val `f$5`: MutableState<*>,
    val `f$6`: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Fields pass in declared order, so swapping any two of the five states would compile but
        // mix them up.
        return DeskHomeScreenKt.flipExperimentalPhotoTo(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
    }
}
