package com.example.gpstest

import androidx.compose.runtime.MutableState

internal class SelectExperimentalMapPhotoAction(
    val `f$0`: List<*>,
    val `f$1`: DeskPhotoSpec,
    val `f$2`: MutableState<*>,
    val `f$3`: MutableState<*>,
    val `f$4`: MutableState<*>,
    val `f$5`: MutableState<*>,
    val `f$6`: MutableState<*>
) : Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        // Adds a String to the same captures; a null argument throws on the cast.
        return DeskHomeScreenKt.flipExperimentalPhotoToMapItem(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, o as String)
    }
}
