/*
 * Calendar settings: enabled by default, with a preset RectConfig frame.
 */
package com.example.gpstest.home

data class TodayPageCalendarConfig(
    val enabled: Boolean = true,
    val frame: RectConfig = RectConfig(0.08f, 0.06f, 0.18f, 0.05f)
)
