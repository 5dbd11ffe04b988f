/*
 * Room entity storing one movement segment in the movement_segments table: start and end times and
 * coordinates, duration, distance, average and maximum speed, and a mode string with its
 * confidence.
 */
package com.example.gpstest.location.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert; startStayId and endStayId default to null, so a
 * segment can be saved without them.
 */
@Entity(tableName = "movement_segments")
data class MovementSegmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val startTime: Long,
    val endTime: Long,
    val durationSec: Long,
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double,
    val endLongitude: Double,
    val distanceM: Double,
    val avgSpeedMps: Double,
    val maxSpeedMps: Double,
    val mode: String,
    val modeConfidence: Float,
    val startStayId: Long? = null,
    val endStayId: Long? = null,
    val routePolylineEncoded: String?,
    val sourcePointIdsJson: String?,
    val dayKey: String
)
