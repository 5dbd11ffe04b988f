/*
 * Values handed to the onPurchase callback for one point purchase: the product ID, purchase token
 * and order ID.
 */
package com.example.gpstest.billing

data class PointPurchaseResult(
    val productId: String,
    val purchaseToken: String,
    val orderId: String,
)
