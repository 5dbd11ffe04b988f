/*
 * Requests a single recentering on the device location. The first run with a known location sets
 * centerOnCurrentLocation, and the shared hasCenteredOnCurrentLocation flag makes every later run
 * do nothing.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

internal class ExperimentalHomePreviewCentering(
    private val currentDeviceLocation: Pair<Double, Double>?,
    private val hasCenteredOnCurrentLocation: MutableState<Boolean>,
    private val centerOnCurrentLocation: MutableState<Boolean>
) {
    fun run() {
        if (currentDeviceLocation != null && !hasCenteredOnCurrentLocation.value) {
            centerOnCurrentLocation.value = true
            hasCenteredOnCurrentLocation.value = true
        }
    }
}
