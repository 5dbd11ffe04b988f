package com.example.gpstest.location

import com.example.gpstest.location.data.LocationPointEntity
import com.example.gpstest.location.data.TrackingEventEntity

/**
 * Defaults describe the dashboard before the service has started or any location data exists.
 */
data class DashboardSnapshot(
    val pointCount: Int = 0,
    val points: List<LocationPointEntity> = emptyList(),
    val latestSavedPointAt: Long? = null,
    val latestReceiverAt: Long? = null,
    val recentEvents: List<TrackingEventEntity> = emptyList(),
    val serviceState: String = "未启动",
    val deliveryState: String = "暂无数据"
)
