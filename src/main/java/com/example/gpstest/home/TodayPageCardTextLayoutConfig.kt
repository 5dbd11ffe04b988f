/*
 * Card text layout: a frame and a font size that defaults to 14.
 */
package com.example.gpstest.home

data class TodayPageCardTextLayoutConfig(
    val frame: RectConfig = RectConfig(),
    val fontSize: Float = 14f
)
