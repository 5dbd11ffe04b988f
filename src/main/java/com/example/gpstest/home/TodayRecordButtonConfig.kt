/*
 * Configures a today record button that is disabled by default, with a button frame, a dot frame,
 * separate idle and active labels, and a font size.
 */
package com.example.gpstest.home

data class TodayRecordButtonConfig(
    val enabled: Boolean = false,
    val frame: RectConfig = RectConfig(x = 0.30f, y = 0.80f, width = 0.40f, height = 0.07f),
    val dotFrame: RectConfig = RectConfig(x = 0.86f, y = 0.28f, width = 0.10f, height = 0.44f),
    val idleText: String = "开启今日同行",
    val activeText: String = "今日同行开启中",
    val fontSize: Float = 16f
)
