/*
 * Settings for a story navigation button, with two nullable image strings and a frame.
 */
package com.example.gpstest.home

data class RoleStoryPageStoryNavButtonConfig(
    val enabled: Boolean = true,
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val frame: RectConfig = RectConfig()
)
