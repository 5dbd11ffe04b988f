/*
 * Immutable value pairing an image URL with a title, run id and update stamp.
 */
package com.example.gpstest

internal data class TimelinePhotoItem(
    val theaterRunId: Int,
    val imageUrl: String,
    val storyTitle: String,
    val updatedAt: Long
)
