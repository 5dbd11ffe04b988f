/*
 * Renders a card asking the user to enter an invite code, with its state held by the caller. The
 * typed code lives in the caller's MutableState, and the button passes its current value to
 * onSubmit. While loading is true, both the field and the button are disabled, and a non-blank
 * message shows as red error text above the button.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun InviteCodeRequiredDialogCard(
    maskedPhone: String,
    loading: Boolean,
    message: String,
    onSubmit: (String) -> Unit,
    code: MutableState<String>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFAF3))
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("邀请码验证", color = Color(0xFF302522), fontWeight = FontWeight.Bold, fontSize = 22.sp)
            // A blank maskedPhone such as "  " becomes empty, so no stray spaces appear in the
            // sentence.
            Text(
                "当前账号${maskedPhone.ifBlank { "" }}需要完成邀请码验证后才能继续使用。",
                color = Color(0xFF6F5048),
                fontSize = 13.sp,
                lineHeight = 19.sp
            )
            OutlinedTextField(
                value = code.value,
                onValueChange = { code.value = it.trim().uppercase().take(32) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading,
                label = { Text("邀请码") },
                singleLine = true
            )
            if (message.isNotBlank()) {
                Text(message, color = Color(0xFFE5484D), fontSize = 12.sp)
            }
            // Since spaces are trimmed on input, an all-space entry stores "" and the button stays
            // disabled.
            Button(
                onClick = { onSubmit(code.value) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading && code.value.isNotBlank()
            ) {
                InviteCodeButtonLabel(loading)
            }
        }
    }
}
