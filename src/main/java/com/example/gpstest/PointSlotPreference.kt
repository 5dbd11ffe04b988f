/*
 * A keyed, labelled slot with a count, parsed from the server's preference data.
 */
package com.example.gpstest

data class PointSlotPreference(
    val key: String,
    val label: String,
    val count: Int,
)
