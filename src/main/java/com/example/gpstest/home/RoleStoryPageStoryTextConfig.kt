/*
 * Text block settings for a story page, with empty content and font size 15 by default.
 */
package com.example.gpstest.home

data class RoleStoryPageStoryTextConfig(
    val content: String = "",
    val frame: RectConfig = RectConfig(0.08f, 0.54f, 0.84f, 0.36f),
    val fontSize: Float = 15f
)
