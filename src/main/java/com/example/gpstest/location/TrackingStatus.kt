package com.example.gpstest.location

/**
 * 记录链路的当前状态：是否在记录、处在哪一步（state），以及给用户看的说明。
 */
data class TrackingStatus(
    val enabled: Boolean = false,
    val state: String = "idle",
    val message: String = "尚未开始记录。",
    val updatedAt: Long = 0L
)
