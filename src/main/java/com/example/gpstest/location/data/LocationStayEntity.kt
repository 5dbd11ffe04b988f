/*
 * Room entity for the location_stays table; each row holds one user's stay as a time span with
 * duration, center and radius, point count, confidence, optional place and type, and bounding
 * point ids.
 */
package com.example.gpstest.location.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, the default id of 0 counts as unset, so Room assigns a new id on insert.
 */
@Entity(tableName = "location_stays")
data class LocationStayEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val startTime: Long,                    // 驻留开始
    val endTime: Long,                      // 驻留结束
    val durationSec: Long,
    val centerLatitude: Double,
    val centerLongitude: Double,
    val radiusM: Float,
    val pointCount: Int,
    val confidence: Float,
    val placeId: Long?,                     // 归属地点，可为空
    val importanceScore: Float,
    val stayType: String?,
    val firstPointId: Long,
    val lastPointId: Long,
    val dayKey: String,
)
