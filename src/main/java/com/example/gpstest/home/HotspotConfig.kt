/*
 * Immutable rectangle of x, y, width and height, all defaulting to zero.
 */
package com.example.gpstest.home

data class HotspotConfig(
  val x: Float = 0f,
  val y: Float = 0f,
  val width: Float = 0f,
  val height: Float = 0f
)
