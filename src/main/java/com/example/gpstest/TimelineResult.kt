/*
 * Carries a success flag plus a message and timeline days that both default to empty.
 */
package com.example.gpstest

internal data class TimelineResult(
    val ok: Boolean,
    val message: String = "",
    val days: List<TimelineDay> = emptyList()
)
