package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.billing.GooglePlayPointPurchaseClient
import com.example.gpstest.billing.PointPurchaseResult
import com.example.gpstest.location.BackendConfigStore

internal fun readPointActionBusy(pointActionBusy: MutableState<Boolean>): Boolean = pointActionBusy.value

internal fun writePointActionBusy(pointActionBusy: MutableState<Boolean>, busy: Boolean) {
    pointActionBusy.value = busy
}

internal fun writePointPurchaseMessage(pointPurchaseMessage: MutableState<String?>, text: String) {
    pointPurchaseMessage.value = text
}

/**
 * Options not loaded yet read as the disabled defaults.
 */
internal fun readPointPaymentOptions(pointPaymentOptions: MutableState<PointPaymentOptions?>): PointPaymentOptions =
    pointPaymentOptions.value ?: PointPaymentOptions()

internal fun readPointPurchaseClient(pointPurchaseClient: MutableState<GooglePlayPointPurchaseClient?>): GooglePlayPointPurchaseClient? =
    pointPurchaseClient.value

internal fun writePointPurchaseClient(
    pointPurchaseClient: MutableState<GooglePlayPointPurchaseClient?>,
    client: GooglePlayPointPurchaseClient
) {
    pointPurchaseClient.value = client
}

internal fun writeShowPointPurchase(showPointPurchase: MutableState<Boolean>, show: Boolean) {
    showPointPurchase.value = show
}

internal fun writeShowPointRedeem(showPointRedeem: MutableState<Boolean>, show: Boolean) {
    showPointRedeem.value = show
}

/**
 * PointsClient answers a failure with an otherwise empty summary that carries only the message.
 */
internal fun PointSummary.isFailed(): Boolean = this == PointSummary(message = message)

/**
 * Creates a backend order for the package; it stays unpaid until the payment channel confirms it.
 */
internal suspend fun createPointOrder(
    backendBaseUrl: String,
    authState: AuthState,
    pointPackage: PointPaymentPackage,
    provider: String,
    context: Context,
    pointActionBusy: MutableState<Boolean>,
    pointPurchaseMessage: MutableState<String?>
) {
    val resolvedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    val order = PointsClient.createPaymentOrder(resolvedBaseUrl, authState.token, pointPackage.id, provider)
    writePointPurchaseMessage(pointPurchaseMessage, order.message)
    writePointActionBusy(pointActionBusy, false)
}

/**
 * Hands a store purchase to the backend, which grants the points; only a granted purchase is
 * consumed and closes the purchase panel.
 */
internal suspend fun handlePointPurchase(
    backendBaseUrl: String,
    authState: AuthState,
    purchasedToken: PointPurchaseResult,
    pointPurchaseMessage: MutableState<String?>,
    context: Context,
    message: MutableState<String>,
    pointActionBusy: MutableState<Boolean>,
    pointSummary: MutableState<PointSummary>,
    pointPurchaseClient: MutableState<GooglePlayPointPurchaseClient?>,
    showPointPurchase: MutableState<Boolean>
) {
    val resolvedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    val summary = PointsClient.submitGooglePlayMockPurchase(
        resolvedBaseUrl,
        authState.token,
        purchasedToken.productId,
        purchasedToken.purchaseToken,
        purchasedToken.orderId
    )
    writePointPurchaseMessage(pointPurchaseMessage, summary.message)
    message.value = summary.message
    if (!summary.isFailed()) {
        pointSummary.value = summary
        readPointPurchaseClient(pointPurchaseClient)?.consumePurchase(purchasedToken.purchaseToken)
        writeShowPointPurchase(showPointPurchase, false)
    }
    writePointActionBusy(pointActionBusy, false)
}
