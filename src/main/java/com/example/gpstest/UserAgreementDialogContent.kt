/*
 * Wraps the agreement card body in a rounded Material3 Card with a fixed background and a 620dp
 * height cap, so the weighted, scrollable agreement text shrinks to fit rather than overflowing.
 * All four parameters pass through unchanged, leaving every state holder owned by the caller.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun UserAgreementDialogContent(
    onAccept: ((String) -> Unit) -> Unit,
    loading: MutableState<Boolean>,
    checked: MutableState<Boolean>,
    message: MutableState<String>
) {
    Card(
        modifier = Modifier.fillMaxWidth().heightIn(max = 620.dp),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFAF3))
    ) {
        UserAgreementCardContent(onAccept, loading, checked, message)
    }
}
