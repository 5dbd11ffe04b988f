package com.example.gpstest

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Only the Float is nullable; both strings and the four doubles are always present.
 */
class ExperimentalHomeMapCall(
    val `f$0`: String,
    val `f$1`: String,
    val `f$2`: Double,
    val `f$3`: Double,
    val `f$4`: Double,
    val `f$5`: Double,
    val `f$6`: Float?,
    val `f$7`: Function1<*, *>,
    val `f$8`: Modifier,
    val `f$9`: Int,
    val `f$10`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        // The four Doubles are interchangeable by type, so only their position picks the target
        // parameter.
        return DeskHomeScreenKt.runExperimentalHomeMap(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, o as Composer, o1 as Int)
    }
}
