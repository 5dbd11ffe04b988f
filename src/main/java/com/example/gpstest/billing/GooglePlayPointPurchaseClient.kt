/*
 * Point purchase client whose launchPurchase only reports through onMessage that this build cannot
 * buy through Google Play; onPurchase is never called here, and consumePurchase and close do
 * nothing.
 */
package com.example.gpstest.billing

import android.app.Activity
import android.content.Context

class GooglePlayPointPurchaseClient(
    context: Context,
    private val onPurchase: (PointPurchaseResult) -> Unit,
    private val onMessage: (String) -> Unit,
) {
    fun launchPurchase(activity: Activity, productId: String) {
        onMessage("当前安装包不支持 Google Play 购买。")
    }

    fun consumePurchase(purchaseToken: String) = Unit

    fun close() = Unit
}
