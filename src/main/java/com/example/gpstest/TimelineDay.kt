package com.example.gpstest

/**
 * Groups one date string with the timeline photo items for it.
 */
internal data class TimelineDay(
    val date: String,
    val items: List<TimelinePhotoItem>,
)
