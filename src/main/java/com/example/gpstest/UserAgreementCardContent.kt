/*
 * Renders the agreement card body: a title, scrollable agreement text, a consent row, an optional
 * error line and an accept button. All state lives in three MutableState holders owned by the
 * caller, so the values survive recomposition and can be shared with whatever hosts the card.
 * Pressing accept sets loading, clears the message and passes onAccept a callback. When that
 * callback is invoked, it clears loading and shows the text it was given. The consent row and the
 * button stay locked while loading is true.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun UserAgreementCardContent(
    onAccept: ((String) -> Unit) -> Unit,
    loading: MutableState<Boolean>,
    checked: MutableState<Boolean>,
    message: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
            Text(
                text = "用户授权与风险提示",
                color = Color(0xFF302522),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // weight(1f) gives this text whatever height the other Column children leave over, and
            // verticalScroll lets long text scroll inside that space instead of pushing the button
            // out of view.
            Text(
                getUserAgreementText(),
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                color = Color(0xFF5D463F),
                fontSize = 13.sp,
                lineHeight = 19.sp
            )
            // The whole row toggles consent, so tapping the label works as well as tapping the
            // box; both paths ignore taps while loading.
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xFFFFEDF4))
                    .clickable(enabled = !loading.value) { checked.value = !checked.value }
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Checkbox(
                    checked = checked.value,
                    onCheckedChange = { if (!loading.value) checked.value = it }
                )
                Text(
                    text = "我已阅读并同意《用户协议》《隐私政策》《AI生成内容规则》",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF302522),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // A blank or whitespace-only result leaves no error line.
            if (message.value.isNotBlank()) {
                Text(message.value, color = Color(0xFFE5484D), fontSize = 12.sp)
            }
            // Enabled only when consent is checked and nothing is pending, which blocks a second
            // onAccept call. Loading is cleared only when onAccept invokes its callback, so the
            // button stays disabled until that happens.
            Button(
                onClick = {
                    loading.value = true
                    message.value = ""
                    // The callback reports the outcome text once accepting has finished
                    onAccept { resultMessage ->
                        loading.value = false
                        message.value = resultMessage
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = checked.value && !loading.value
            ) { UserAgreementButtonContent(loading)(this) }
    }
}
