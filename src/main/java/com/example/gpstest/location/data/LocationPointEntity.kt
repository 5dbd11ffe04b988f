package com.example.gpstest.location.data

/**
 * 一条本地定位点。
 */
data class LocationPointEntity(
    val id: Long = 0,
    val userId: String,
    val deviceId: String,
    val capturedAt: Long,
    val uploadedAt: Long,
    val latitude: Double,
    val longitude: Double,
    val accuracyM: Float?,
    val altitudeM: Double?,
    val speedMps: Float?,
    val bearing: Float?,
    val provider: String,
    val batteryLevel: Int?,
    val isMock: Boolean,
    /**
     * 采点时所处的前后台状态。
     */
    val foregroundState: String,
    val dayKey: String,
    /**
     * 客户端原始数据包，可为空。
     */
    val rawPayload: String?
)
