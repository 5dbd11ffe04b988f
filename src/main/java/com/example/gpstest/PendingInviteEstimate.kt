/*
 * Pairs a pending item's numeric id with its start time.
 */
package com.example.gpstest

internal data class PendingInviteEstimate(
    val id: Long,
    val startedAt: Long
)
