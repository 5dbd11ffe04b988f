/*
 * Queue status result; InviteQueueClient returns the all-default instance on any failure.
 */
package com.example.gpstest

internal data class InviteQueueStatus(
    val ok: Boolean = false,
    val activeCount: Int = 0,
    val nearestEstimatedAt: Long = 0L,
    val expiresAt: Long = 0L,
)
