/*
 * Upcoming event record; every field defaults to zero, false or empty.
 */
package com.example.gpstest

internal data class NextCompanionEvent(
    val dueAt: Long = 0L,
    val shortLabel: String = "",
    val label: String = "",
    val isTomorrow: Boolean = false,
    val message: String = ""
)
