/*
 * Holds event map settings; every default describes a disabled, hidden map with no items.
 */
package com.example.gpstest

internal data class EventMapConfigResult(
    val enabled: Boolean = false,
    val mode: String = "off",
    val buttonVisible: Boolean = false,
    val itemCount: Int = 0,
    val latestItemId: String = "",
    val latestTriggeredAt: Long = 0L
)
