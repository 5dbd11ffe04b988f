package com.example.gpstest.location

import com.example.gpstest.location.data.TrackingEventEntity

internal fun deriveDeliveryState(
    latestSavedPointAt: Long?,
    latestReceiverAt: Long?,
    recentEvents: List<TrackingEventEntity>
): String {
    // Only the first event is treated as the latest, so event states outrank both timestamps.
    val latestEvent = recentEvents.firstOrNull()
    return when {
        latestEvent?.serviceState == "no_availability" -> "位置模块暂不可用"
        latestEvent?.serviceState == "no_result" -> "收到广播但无位置"
        latestSavedPointAt != null -> "最近有位置"
        latestReceiverAt != null -> "最近无位置"
        else -> "暂无数据"
    }
}
