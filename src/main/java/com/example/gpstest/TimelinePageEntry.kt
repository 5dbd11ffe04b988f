package com.example.gpstest

/**
 * One page entry: photo, date, date-header flag, spacer flag (default false).
 */
internal data class TimelinePageEntry(
    val date: String,
    val item: TimelinePhotoItem,
    val showDate: Boolean,
    val isSpacer: Boolean = false,
)
