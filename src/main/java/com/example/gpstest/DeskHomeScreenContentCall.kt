package com.example.gpstest

import androidx.compose.runtime.Composer

/**
 * Five adjacent Strings and nine callbacks share types, so position alone decides which value the
 * target receives.
 */
class DeskHomeScreenContentCall(
    val `f$0`: String,
    val `f$1`: String,
    val `f$2`: Boolean,
    val `f$3`: String,
    val `f$4`: String,
    val `f$5`: String,
    val `f$6`: String,
    val `f$7`: String,
    val `f$8`: List<*>,
    val `f$9`: Function1<*, *>,
    val `f$10`: Function0<*>,
    val `f$11`: Function0<*>,
    val `f$12`: Function0<*>,
    val `f$13`: Function0<*>,
    val `f$14`: Function0<*>,
    val `f$15`: Function0<*>,
    val `f$16`: Function0<*>,
    val `f$17`: Function0<*>,
    val `f$18`: Function0<*>,
    val `f$19`: Int,
    val `f$20`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        // Compose passes a Composer and an Int; either cast fails on null.
        return DeskHomeScreenKt.runDeskHomeScreenContent(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, this.`f$20`, o as Composer, o1 as Int)
    }
}
