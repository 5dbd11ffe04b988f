/*
 * Renders a cancel text button that closes the force-point confirmation by setting the shared
 * showForcePointConfirm flag to false.
 */
package com.example.gpstest

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ForcePointCancelButton(
    showForcePointConfirm: MutableState<Boolean>,
) {
    TextButton(onClick = { showForcePointConfirm.value = false }) { Text("取消") }
}
