/*
 * Shows the saved backend address, a text field bound to backendInput, and a save button that
 * passes the current input to onSaveBackendBaseUrl. Typing only changes backendInput;
 * backendBaseUrl changes only if the caller's save handler updates it.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * 后端地址输入区内容。
 */
@Composable
fun GpsDemoScreenBackendField(
    backendBaseUrl: String,
    backendInput: MutableState<String>,
    onSaveBackendBaseUrl: (String) -> Unit
) {
    ItemRow(
        label = "当前后端地址",
        value = if (backendBaseUrl.isBlank()) {
            "还没有设置，所以手机目前只会本地记录，不会上报到电脑。"
        } else {
            backendBaseUrl
        }
    )

    OutlinedTextField(
        value = backendInput.value,
        onValueChange = { backendInput.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("后端地址") },
        singleLine = true
    )

    // The raw input is passed untrimmed, so any validation is left to the callback.
    Button(
        onClick = { onSaveBackendBaseUrl(backendInput.value) }
    ) {
        Text("保存后端地址")
    }
}
