/*
 * Copies the tracking-enabled flag straight into the shared today-record state, with no comparison
 * or other side effect.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

fun applyTodayRecordTracking(
    todayRecordActive: MutableState<Boolean>,
    isTrackingEnabled: Boolean
) {
    setTodayRecordActive(todayRecordActive, isTrackingEnabled)
}

fun setTodayRecordActive(todayRecordActive: MutableState<Boolean>, active: Boolean) {
    todayRecordActive.value = active
}
