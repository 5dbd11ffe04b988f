/*
 * Groups the intro settings: an enabled flag that defaults to true, a frame, and nested image,
 * title, summary and button settings, each of which falls back to preset defaults.
 */
package com.example.gpstest.home

data class TodayCompanionIntroConfig(
    val enabled: Boolean = true,
    val frame: RectConfig = RectConfig(0.08f, 0.18f, 0.84f, 0.52f),
    val image: TodayCompanionImageConfig = TodayCompanionImageConfig(),
    val title: TodayCompanionTextConfig = TodayCompanionTextConfig(
        text = "遇见，你",
        frame = RectConfig(0.06f, 0.60f, 0.50f, 0.12f),
        fontSize = 18f
    ),
    val summary: TodayCompanionTextConfig = TodayCompanionTextConfig(
        text = "今天一走进客厅，你就让我开心地打了个招呼...",
        frame = RectConfig(0.06f, 0.72f, 0.84f, 0.12f),
        fontSize = 14f
    ),
    val button: TodayCompanionButtonConfig = TodayCompanionButtonConfig()
)
