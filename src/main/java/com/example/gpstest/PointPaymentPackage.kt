/*
 * A purchasable point package: its id, name, price in cents, points granted and an enabled flag.
 */
package com.example.gpstest

data class PointPaymentPackage(
    val id: String,
    val name: String,
    val amountCents: Int,
    val points: Int,
    val enabled: Boolean,
)
