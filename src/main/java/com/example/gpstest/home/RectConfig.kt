/*
 * Holds a rectangle's position and size, with every field defaulting to zero.
 */
package com.example.gpstest.home

data class RectConfig(
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f
)
