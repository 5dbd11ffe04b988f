/*
 * Order keyed by orderNo with amount in cents and points; all fields default empty or zero.
 */
package com.example.gpstest

internal data class PointPaymentOrder(
    val orderNo: String = "",
    val provider: String = "",
    val packageName: String = "",
    val amountCents: Int = 0,
    val points: Int = 0,
    val status: String = "",
    val message: String = ""
)
