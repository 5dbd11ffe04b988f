/*
 * Ledger entry with separate balance and reserved deltas plus creation time.
 */
package com.example.gpstest

internal data class PointLedgerRecord(
    val id: Int,
    val delta: Int,
    val reservedDelta: Int,
    val entryType: String,
    val behavior: String,
    val note: String,
    val createdAt: Long
)
