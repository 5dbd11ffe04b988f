/*
 * Button label that shows one of two fixed texts depending on loading.value, recomposing whenever
 * that state changes.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UserAgreementButtonContent(
    private val loading: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(text = if (loading.value) "提交中..." else "同意并继续")
    }
}
