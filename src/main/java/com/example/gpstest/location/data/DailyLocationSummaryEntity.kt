/*
 * Room table of per-user daily rollups: distance, active and stay times, stay and place counts,
 * home and work-or-school durations, an optional main city, and a timeline serialized as JSON
 * text.
 */
package com.example.gpstest.location.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "daily_location_summary", indices = [Index(value = ["userId", "dayKey"], unique = true)])
data class DailyLocationSummaryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val dayKey: String,
    val totalDistanceM: Double,
    val totalActiveTimeSec: Long,
    val totalStayTimeSec: Long,
    val stayCount: Int,
    val visitedPlaceCount: Int,
    val mainCity: String?,
    val homeStayDurationSec: Long,
    val workOrSchoolStayDurationSec: Long,
    val timelineJson: String,
)
