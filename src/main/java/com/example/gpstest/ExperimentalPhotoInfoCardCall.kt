/*
 * Keeps the arguments of an experimental photo info card call and replays them when invoked with a
 * Composer and an integer.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ExperimentalPhotoInfoCardCall(
    val caption: String,
    val locationName: String,
    val eventAt: Long,
    val now: Long,
    val position: Int,
    val latitude: Float,
    val longitude: Float,
    val scale: Float,
    val tracking: Boolean,
    val onClick: Function0<*>,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val default: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The eventAt and now values are the Longs captured at construction, so repeated invocations
     * of one instance pass the same now.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return DeskHomeScreenKt.runExperimentalPhotoInfoCard(this.caption, this.locationName, this.eventAt, this.now, this.position, this.latitude, this.longitude, this.scale, this.tracking, this.onClick, this.modifier, this.changed, this.changed1, this.default, o as Composer, o1 as Int)
    }
}
