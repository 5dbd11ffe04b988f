package com.example.gpstest.location.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 一条本地定位点。
 * The DAO's SQL names the fix time recordedAt and the time the point was saved timestamp.
 */
@Entity(tableName = "location_points")
data class LocationPointEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val deviceId: String,
    @ColumnInfo(name = "recordedAt") val capturedAt: Long,
    @ColumnInfo(name = "timestamp") val uploadedAt: Long,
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
