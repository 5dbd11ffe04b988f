/*
 * Text settings that default to empty text, a no-argument RectConfig and font size 16.
 */
package com.example.gpstest.home

data class TodayCompanionTextConfig(
    val text: String = "",
    val frame: RectConfig = RectConfig(),
    val fontSize: Float = 16f
)
