/*
 * Payment setup; defaults mean disabled with no packages, providers or message.
 */
package com.example.gpstest

internal data class PointPaymentOptions(
    val enabled: Boolean = false,
    val packages: List<PointPaymentPackage> = emptyList(),
    val providers: List<PointPaymentProvider> = emptyList(),
    val message: String = ""
)
