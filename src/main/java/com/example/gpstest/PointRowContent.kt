/*
 * Lays out a row of two text buttons for point actions. The buttons share the busy flag and the
 * purchase and redeem panel flags with other composables.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

internal class PointRowContent(
    private val pointActionBusy: MutableState<Boolean>,
    private val showPointPurchase: MutableState<Boolean>,
    private val showPointRedeem: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Disabled while a point action is busy. A tap clears the purchase flag before setting the
        // redeem flag, so the two panels are not both requested at once.
        TextButton(
            enabled = !readPointActionBusy(pointActionBusy),
            onClick = {
            writeShowPointPurchase(showPointPurchase, false)
            writeShowPointRedeem(showPointRedeem, true)
        }
        ) {
            Text("兑换")
        }
        // This button is built with enabled = false, so it always renders disabled, whatever the
        // busy flag says.
        TextButton(
            onClick = {
            if (!readPointActionBusy(pointActionBusy)) {
                writeShowPointPurchase(showPointPurchase, false)
            }
        },
            enabled = false
        ) {
            // The suffix is appended to the purchase label to mark this entry as not open.
            val purchaseSuffix = " (不开放)"
            Text("购买${purchaseSuffix}")
        }
    }
    }
}
