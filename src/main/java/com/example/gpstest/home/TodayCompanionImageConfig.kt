/*
 * Same shape as the button settings, differing only in its default RectConfig frame.
 */
package com.example.gpstest.home

data class TodayCompanionImageConfig(
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val frame: RectConfig = RectConfig(0.04f, 0.04f, 0.92f, 0.48f)
)
