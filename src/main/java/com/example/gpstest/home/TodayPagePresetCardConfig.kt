/*
 * Holds one preset card: an order that defaults to 1, nullable image fields, and title, subtitle
 * and story text that default to empty.
 */
package com.example.gpstest.home

data class TodayPagePresetCardConfig(
    val order: Int = 1,
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val imageMimeType: String? = null,
    val title: String = "",
    val subtitle: String = "",
    val storyContent: String = "",
    val storyFontSize: Float = 15f
)
