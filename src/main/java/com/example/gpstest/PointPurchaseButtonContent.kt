/*
 * Shows a button that buys one point through Google Play, but only when the app channel uses
 * Google Play billing. The class holds shared MutableState holders and acts as a composable
 * lambda. Its click handler sets the busy flag and posts a status message. It then reuses the
 * GooglePlayPointPurchaseClient cached in pointPurchaseClient, or creates and caches one, and
 * starts the "points_1" purchase on the hosting Activity. Purchase results go to
 * handlePointPurchase in a coroutine. Client messages are written to pointPurchaseMessage and
 * clear the busy flag, which also controls the button's enabled state and label.
 */
package com.example.gpstest

import android.app.Activity
import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.gpstest.billing.GooglePlayPointPurchaseClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor parameters are state holders shared with other composables, so writes made here
 * show up wherever those states are read.
 */
internal class PointPurchaseButtonContent(
    private val coroutineScope: CoroutineScope,
    private val backendBaseUrl: String,
    private val context: Context,
    private val authState: AuthState,
    private val pointActionBusy: MutableState<Boolean>,
    private val pointPaymentOptions: MutableState<PointPaymentOptions?>,
    private val pointPurchaseMessage: MutableState<String?>,
    private val pointPurchaseClient: MutableState<GooglePlayPointPurchaseClient?>,
    private val message: MutableState<String>,
    private val pointSummary: MutableState<PointSummary>,
    private val showPointPurchase: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
    // When the channel does not use Google Play billing, nothing is emitted and no button appears.
    if (AppChannelConfig.usesGooglePlayBilling) {
        // The busy flag disables the button, so a second tap cannot start another flow while one
        // is still pending.
        Button(
            enabled = !readPointActionBusy(pointActionBusy),
            onClick = {
            // Non-Google channels create a backend order instead of opening Google Play
            if (!AppChannelConfig.usesGooglePlayBilling) {
                val options = readPointPaymentOptions(pointPaymentOptions)
                val selectedPackage = options.packages.firstOrNull { it.enabled }
                val selectedProvider = options.providers.firstOrNull()?.key ?: "manual_mock"
                if (!options.enabled || selectedPackage == null) {
                    writePointPurchaseMessage(pointPurchaseMessage, "充值入口暂未开启。")
                    return@Button
                }
                writePointActionBusy(pointActionBusy, true)
                writePointPurchaseMessage(pointPurchaseMessage, "正在创建充值订单...")
                coroutineScope.launch {
                    createPointOrder(
                        backendBaseUrl = backendBaseUrl,
                        authState = authState,
                        pointPackage = selectedPackage,
                        provider = selectedProvider,
                        context = context,
                        pointActionBusy = pointActionBusy,
                        pointPurchaseMessage = pointPurchaseMessage
                    )
                }
                return@Button
            }
            val activity = context as? Activity
            if (activity == null) {
                // A purchase flow needs an Activity, so a non-Activity context only gets a
                // message. The busy flag is never set on this path, so the button stays enabled.
                writePointPurchaseMessage(pointPurchaseMessage, "当前页面无法打开购买。")
                return@Button
            }
            writePointActionBusy(pointActionBusy, true)
            writePointPurchaseMessage(pointPurchaseMessage, "正在打开 Google Play...")
            val client = readPointPurchaseClient(pointPurchaseClient)
                ?: GooglePlayPointPurchaseClient(
                    context = context,
                    onPurchase = { purchase ->
                        coroutineScope.launch {
                            // The client is cached in pointPurchaseClient after it is first
                            // created, so later clicks reuse these callbacks as they were captured
                            // then. Each purchase delivered to onPurchase is handled in its own
                            // coroutine on coroutineScope.
                            handlePointPurchase(
                                backendBaseUrl = backendBaseUrl,
                                authState = authState,
                                purchasedToken = purchase,
                                pointPurchaseMessage = pointPurchaseMessage,
                                context = context,
                                message = message,
                                pointActionBusy = pointActionBusy,
                                pointSummary = pointSummary,
                                pointPurchaseClient = pointPurchaseClient,
                                showPointPurchase = showPointPurchase
                            )
                        }
                    },
                    onMessage = { purchaseMessage ->
                        coroutineScope.launch {
                            // The message is written before the busy flag is cleared, so the
                            // button is re-enabled only after the status text is updated.
                            writePointPurchaseMessage(pointPurchaseMessage, purchaseMessage)
                            writePointActionBusy(pointActionBusy, false)
                        }
                    }
                ).also { writePointPurchaseClient(pointPurchaseClient, it) }
            client.launchPurchase(activity, "points_1")
        }
        ) {
            // The label reads from the same busy flag as enabled, so it shows the processing text
            // exactly while the button is disabled.
            Text(if (readPointActionBusy(pointActionBusy)) "处理中..." else "购买 1 Point")
        }
    }
    }
}
