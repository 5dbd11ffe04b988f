package com.example.gpstest.location.data

/**
 * A single stay record. Only id has a default value; placeId and stayType accept null but must
 * still be passed.
 */
data class LocationStayEntity(
    val id: Long = 0,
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
