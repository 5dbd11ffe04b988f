/*
 * Bundles one day's analysis output: the detected stays, the movement segments between them, and
 * the day summary record.
 */
package com.example.gpstest.location.analysis

import com.example.gpstest.location.data.DailyLocationSummaryEntity
import com.example.gpstest.location.data.LocationStayEntity
import com.example.gpstest.location.data.MovementSegmentEntity

data class AnalyticsResult(
    val stays: List<LocationStayEntity>,
    val segments: List<MovementSegmentEntity>,
    val summary: DailyLocationSummaryEntity
)
