/*
 * One desk photo: position, width, three rotations, caption and source data. Coordinates default
 * to NaN when unknown.
 */
package com.example.gpstest

internal data class DeskPhotoSpec(
    val id: Int,
    val x: Float,
    val y: Float,
    val width: Float,
    val rotationZ: Float,
    val rotationX: Float,
    val rotationY: Float,
    val caption: String,
    val imageUrl: String = "",
    val mapItemId: String = "",
    val locationName: String = "",
    val eventAt: Long = 0L,
    val latitude: Double = Double.NaN,
    val longitude: Double = Double.NaN,
)
