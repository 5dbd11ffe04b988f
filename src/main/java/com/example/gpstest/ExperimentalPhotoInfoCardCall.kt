package com.example.gpstest

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ExperimentalPhotoInfoCardCall(
    val `f$0`: String,
    val `f$1`: String,
    val `f$2`: Long,
    val `f$3`: Long,
    val `f$4`: Int,
    val `f$5`: Float,
    val `f$6`: Float,
    val `f$7`: Float,
    val `f$8`: Boolean,
    val `f$9`: Function0<*>,
    val `f$10`: Modifier,
    val `f$11`: Int,
    val `f$12`: Int,
    val `f$13`: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Compose passes a Composer and an Int here.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        // Both casts throw if either argument is null or of another type, so the target never
        // runs.
        return DeskHomeScreenKt.runExperimentalPhotoInfoCard(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, o as Composer, o1 as Int)
    }
}
