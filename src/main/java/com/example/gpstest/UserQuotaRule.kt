/*
 * Quota settings for invites, forced captures and a photo target, where every field defaults to
 * zero or false.
 */
package com.example.gpstest

internal data class UserQuotaRule(
    val dailyInviteLimit: Int = 0,
    val dailyForceCaptureLimit: Int = 0,
    val defaultNewPhotoTarget: Int = 0,
    val isOverrideActive: Boolean = false,
    val effectiveFirstSlotAt: Long = 0L,
    val effectiveLastSlotAt: Long = 0L
)
