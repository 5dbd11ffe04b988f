/*
 * Immutable gate state whose default reports disabled, unverified, not required, with no masked
 * phone.
 */
package com.example.gpstest

internal data class InviteCodeGateStatus(
    val enabled: Boolean = false,
    val verified: Boolean = false,
    val required: Boolean = false,
    val maskedPhone: String = "",
)
