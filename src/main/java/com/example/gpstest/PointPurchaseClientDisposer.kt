/*
 * Closes the held point purchase client, if one is set, when the owning DisposableEffect is
 * disposed.
 */
package com.example.gpstest

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.example.gpstest.billing.GooglePlayPointPurchaseClient

class PointPurchaseClientDisposer(
    private val pointPurchaseClient: MutableState<GooglePlayPointPurchaseClient?>
) : DisposableEffectResult {
    override fun dispose() {
        pointPurchaseClient.value?.close()
    }
}
