/*
 * Public value class tying a string key and label to a count.
 */
package com.example.gpstest

data class TodayRecordPlanSlot(
    val key: String,
    val label: String,
    val count: Int
)
