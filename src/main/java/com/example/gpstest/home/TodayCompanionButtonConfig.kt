/*
 * Button settings: two image strings, null unless set, and a preset RectConfig frame.
 */
package com.example.gpstest.home

data class TodayCompanionButtonConfig(
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val frame: RectConfig = RectConfig(0.06f, 0.82f, 0.28f, 0.12f)
)
