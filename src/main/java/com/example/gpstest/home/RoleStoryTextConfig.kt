/*
 * Text settings with a frame, rotation and font size, where rotation defaults to zero.
 */
package com.example.gpstest.home

data class RoleStoryTextConfig(
    val text: String = "",
    val frame: RectConfig = RectConfig(),
    val rotation: Float = 0f,
    val fontSize: Float = 14f
)
