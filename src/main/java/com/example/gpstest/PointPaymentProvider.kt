package com.example.gpstest

/**
 * A payment channel offered by the backend; key is sent back when an order is created.
 */
internal data class PointPaymentProvider(
    val key: String,
    val label: String,
)
