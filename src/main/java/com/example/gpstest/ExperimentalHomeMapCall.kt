/*
 * Keeps the arguments of an experimental home map call and replays them when invoked with a
 * Composer and an integer.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ExperimentalHomeMapCall(
    val mapUrl: String,
    val focusedItemId: String,
    val centerLatitude: Double,
    val centerLongitude: Double,
    val currentLatitude: Double,
    val currentLongitude: Double,
    val targetYFraction: Float?,
    val onSelectPhoto: Function1<*, *>,
    val modifier: Modifier,
    val changed: Int,
    val default: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The coordinates and the nullable targetYFraction reach runExperimentalHomeMap unchanged,
     * while a null second argument fails the Int cast.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return DeskHomeScreenKt.runExperimentalHomeMap(this.mapUrl, this.focusedItemId, this.centerLatitude, this.centerLongitude, this.currentLatitude, this.currentLongitude, this.targetYFraction, this.onSelectPhoto, this.modifier, this.changed, this.default, o as Composer, o1 as Int)
    }
}
