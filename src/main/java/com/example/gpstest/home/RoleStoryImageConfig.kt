/*
 * Pairs an optional image URL or link with a frame and a rotation.
 */
package com.example.gpstest.home

data class RoleStoryImageConfig(
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val frame: RectConfig = RectConfig(),
    val rotation: Float = 0f
)
